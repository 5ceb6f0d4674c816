// Stand-in for the Meta Audience Network SDK (com.facebook.ads): no ad service is contacted.
package com.facebook.ads;

/** Receives the events of a native ad. */
public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
