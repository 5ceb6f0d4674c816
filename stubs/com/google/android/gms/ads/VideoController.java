// Stand-in for the Google Mobile Ads SDK (AdMob): no ad service is contacted.
package com.google.android.gms.ads;

/** Playback control for video ads. Placeholder ads have no video. */
public final class VideoController {

    private VideoLifecycleCallbacks callbacks;

    public VideoController() {
    }

    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        // Stored but never called here, as there is no video to play.
        this.callbacks = callbacks;
    }

    /** Receives video events. Override what you need. */
    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
