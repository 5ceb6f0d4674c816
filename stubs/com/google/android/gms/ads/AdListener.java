// Stand-in for the Google Mobile Ads SDK (AdMob): no ad service is contacted.
package com.google.android.gms.ads;

/** Receives the outcome of a banner or native ad load. Override what you need. */
public abstract class AdListener {

    /**
     * Only two of the SDK's listener callbacks exist here.
     */
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }
}
