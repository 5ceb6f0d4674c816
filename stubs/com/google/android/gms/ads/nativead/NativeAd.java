// Stand-in for the Google Mobile Ads SDK (AdMob): no ad service is contacted.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

/** A native ad: its assets, each null when the ad has none. */
public abstract class NativeAd {

    protected NativeAd() {
    }

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getAdvertiser();

    public abstract Image getIcon();

    public abstract String getPrice();

    public abstract String getStore();

    public abstract Double getStarRating();

    public abstract MediaContent getMediaContent();

    /** Releases the ad once it is no longer shown. */
    public abstract void destroy();

    /** An image asset. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    /** Called when a native ad has loaded. */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
