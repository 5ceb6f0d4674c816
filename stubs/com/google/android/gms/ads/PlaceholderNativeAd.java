// Stand-in for the Google Mobile Ads SDK (AdMob): no ad service is contacted.
package com.google.android.gms.ads;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * The native ad AdLoader delivers in place of a served one: texts naming the ad unit id, and no
 * icon, price, store, rating or video.
 */
final class PlaceholderNativeAd extends NativeAd {

    private final String adUnitId;
    private final VideoController videoController = new VideoController();

    PlaceholderNativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public String getHeadline() {
        return "Ad: " + adUnitId;
    }

    @Override
    public String getBody() {
        return "Placeholder ad for unit " + adUnitId;
    }

    @Override
    public String getCallToAction() {
        return "Open";
    }

    @Override
    public String getAdvertiser() {
        return "Ad unit " + adUnitId;
    }

    @Override
    public NativeAd.Image getIcon() {
        return null;
    }

    @Override
    public String getPrice() {
        return null;
    }

    @Override
    public String getStore() {
        return null;
    }

    @Override
    public Double getStarRating() {
        return null;
    }

    @Override
    public MediaContent getMediaContent() {
        return new MediaContent() {
            @Override
            public VideoController getVideoController() {
                return videoController;
            }
        };
    }

    @Override
    public void destroy() {
    }
}
