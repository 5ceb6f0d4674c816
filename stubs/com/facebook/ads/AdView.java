// Stand-in for the Meta Audience Network SDK (com.facebook.ads): no ad service is contacted.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner view. A load with a non-empty placement id shows a placeholder text naming that id; an
 * empty or missing id fails with AdError.NO_FILL. The listener is called on the main thread.
 */
public class AdView extends FrameLayout implements Ad {

    private final String placementId;
    private final AdSize adSize;
    private TextView placeholder;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    /** The text the placeholder banner shows, or null before a successful load. */
    public CharSequence getPlaceholderText() {
        return placeholder == null ? null : placeholder.getText();
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
        final AdListener listener = config.adListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.isEmpty()) {
                    if (listener != null) {
                        listener.onError(AdView.this, AdError.NO_FILL);
                    }
                    return;
                }
                showPlaceholder("Ad: " + placementId);
                if (listener != null) {
                    listener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    private void showPlaceholder(String text) {
        if (placeholder == null) {
            placeholder = new TextView(getContext());
            placeholder.setGravity(Gravity.CENTER);
            if (adSize != null) {
                float density = getResources().getDisplayMetrics().density;
                placeholder.setMinHeight((int) (adSize.getHeight() * density));
            }
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        placeholder.setText(text);
    }

    /** Settings for one load. */
    public static class AdViewLoadConfig {
        final AdListener adListener;

        AdViewLoadConfig(AdListener adListener) {
            this.adListener = adListener;
        }
    }

    public static class AdViewLoadConfigBuilder {
        private AdListener adListener;

        AdViewLoadConfigBuilder() {
        }

        public AdViewLoadConfigBuilder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(adListener);
        }
    }
}
