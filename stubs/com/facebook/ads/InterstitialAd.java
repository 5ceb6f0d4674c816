// Stand-in for the Meta Audience Network SDK (com.facebook.ads): no ad service is contacted.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. A load with a non-empty placement id gives a placeholder interstitial; an
 * empty or missing id fails with AdError.NO_FILL. show() reports the ad displayed and then
 * dismissed. The listener is called on the main thread.
 */
public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    /**
     * The context is ignored here, unlike the SDK, which uses it to load and show the ad.
     */
    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.adListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Success or failure rests on the placement id alone here, not on an ad request as
                // in the SDK.
                if (placementId == null || placementId.isEmpty()) {
                    if (listener != null) {
                        listener.onError(InterstitialAd.this, AdError.NO_FILL);
                    }
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** A placeholder ad never expires. */
    public boolean isAdInvalidated() {
        // Always false here, whereas the SDK reports true once a loaded ad has expired.
        return false;
    }

    /** Shows the ad once; returns false when no ad is loaded. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        // Nothing is drawn here: only the displayed and dismissed callbacks are posted in turn,
        // where the SDK opens a full-screen ad that stays until the user closes it.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onInterstitialDismissed(InterstitialAd.this);
                        }
                    }
                });
            }
        });
        return true;
    }

    /** Settings for one load. */
    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener adListener;

        InterstitialLoadAdConfig(InterstitialAdListener adListener) {
            this.adListener = adListener;
        }
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener adListener;

        InterstitialAdLoadConfigBuilder() {
        }

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(adListener);
        }
    }
}
