// Stand-in for the Google Mobile Ads SDK (AdMob): no ad service is contacted.
package com.google.android.gms.ads;

/** Options for video playback in ads. */
public final class VideoOptions {

    private final boolean startMuted;

    VideoOptions(boolean startMuted) {
        // Stored only; no video plays here for it to affect.
        this.startMuted = startMuted;
    }

    public static final class Builder {
        private boolean startMuted = true;

        public Builder() {
        }

        public Builder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions(startMuted);
        }
    }
}
