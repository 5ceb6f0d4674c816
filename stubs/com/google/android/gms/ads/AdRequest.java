// Stand-in for the Google Mobile Ads SDK (AdMob): no ad service is contacted.
package com.google.android.gms.ads;

/** A request for an ad. The stand-in carries no targeting. */
public class AdRequest {

    /** Error code reported when the request got no ad (here: an empty or missing ad unit id). */
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
