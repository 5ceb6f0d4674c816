// Stand-in for the Google Mobile Ads SDK (AdMob): no ad service is contacted.
package com.google.android.gms.ads;

/** The media (image or video) of a native ad. */
public interface MediaContent {

    VideoController getVideoController();
}
