// Stand-in for the Meta Audience Network SDK (com.facebook.ads): no ad service is contacted.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The view an ad's icon or media goes in. Placeholder ads have no media, so it stays empty. */
public class MediaView extends FrameLayout {

    /**
     * Draws nothing here; the SDK's view shows the ad's media.
     */
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
