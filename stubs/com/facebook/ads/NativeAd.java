// Stand-in for the Meta Audience Network SDK (com.facebook.ads): no ad service is contacted.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A native ad with media. The app fills its own layout from the texts and registers the layout;
 * the stand-in records which view the ad is registered with and takes no clicks.
 */
public class NativeAd extends NativeAdBase {

    private View registeredView;

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView,
                                           List<View> clickableViews) {
        // Only the view is kept; media, icon and clickable views are ignored and no clicks are
        // handled, unlike the SDK.
        registeredView = view;
    }

    @Override
    public void unregisterView() {
        registeredView = null;
    }
}
