/*
 * Loads and shows AdMob and Facebook banner, interstitial and native ads, and falls back from one
 * network to the other when a load fails. Each public entry point (loadBanner, showInterstitial,
 * loadNativeAd) first checks AppUtils.notificationsEnabled and, when it is true, hides the target
 * container or calls the listener at once and loads nothing. Otherwise it stores the ad unit ids
 * in fields, which the network-specific loaders read. It then starts one loader with loadOther set
 * to true, so a failure tries the other network once with loadOther false, and a second failure
 * hides the container or dismisses the progress dialog. Interstitial flows share progressDialog
 * and dismissListener, and dismissProgress ends every interstitial path.
 */
package ads.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.R;

import app.settings.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is tied to one activity, and holds the most recent ad object of each kind and type
 * in public fields that every load replaces.
 */
public class AdManager {

    /**
     * Set by loadFbBanner and added to the layout only after its listener reports a successful
     * load.
     */
    public AdView fbBannerView;
    public InterstitialAd fbInterstitialAd;
    /**
     * Recreated on every loadAdMobBanner call, so the listener adds whichever view was created
     * last.
     */
    public com.google.android.gms.ads.AdView adMobBannerView;

    /**
     * Kept so the next successful native load can destroy it before replacing it.
     */
    public NativeAd adMobNativeAd;
    /**
     * Replaced by each loadFbNative call, and the load callback compares against it to ignore
     * callbacks from older ad objects.
     */
    public com.facebook.ads.NativeAd fbNativeAd;

    /**
     * Every method that needs the activity reads it through get() at that moment instead of
     * keeping a strong reference.
     */
    public final WeakReference<Activity> activityRef;
    public final LayoutInflater inflater;

    /**
     * Ad unit ids written by the public entry points and read by the loaders, so a loader called
     * directly uses whatever id the last entry point stored.
     */
    public String adMobInterstitialId, fbInterstitialId, adMobBannerId, fbBannerId, adMobNativeId, fbNativeId;
    /**
     * Created by showInterstitial and set back to null by dismissProgress once it has been
     * dismissed.
     */
    public ProgressDialog progressDialog;
    /**
     * Set by showInterstitial and invoked by dismissProgress each time that method runs.
     */
    public AdDismissListener dismissListener;

    /**
     * The inflater is obtained once from the activity here and reused for every native ad layout.
     */
    public AdManager(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * With loadAdMob true, AdMob is tried first and Facebook second, and with false the order is
     * reversed. In either case there are at most two load attempts.
     */
    public void loadNativeAd(boolean loadAdMob, FrameLayout frameLayout, String adMobId, String fbId) {
        if (AppUtils.notificationsEnabled) {
            if (frameLayout != null) {
                frameLayout.removeAllViews();
                frameLayout.setVisibility(View.GONE);
            }
            return;
        }

        // Both ids must be stored before the loader starts, because the fallback loader reads the
        // other network's id from these fields.
        adMobNativeId = adMobId;
        fbNativeId = fbId;
        if (loadAdMob) {
            loadAdMobNative(true, frameLayout);
        } else {
            loadFbNative(true, frameLayout);
        }
    }


    /**
     * Fills an AdMob NativeAdView from a loaded ad, and is shared by any caller whose layout
     * contains the ad_* view ids used below.
     */
    public static void populateNativeAdView(NativeAd unifiedNativeAd, NativeAdView adView) {
        // The asset views are registered on the NativeAdView first, so the getters used afterwards
        // return these same views.
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

        // Each optional asset follows the same rule: a null value hides its view, and a present
        // value is shown and bound.
        if (unifiedNativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
        }

        if (unifiedNativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        }

        if (unifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(unifiedNativeAd.getPrice());
        }

        if (unifiedNativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(unifiedNativeAd.getStore());
        }

        if (unifiedNativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(unifiedNativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Attaching the ad comes after all the asset views are filled.
        adView.setNativeAd(unifiedNativeAd);

        VideoController vc = unifiedNativeAd.getMediaContent().getVideoController();

        // Callbacks are attached only when the media actually contains video.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    /**
     * Dismisses the "Showing Ad" dialog only when it is still showing and the activity is not
     * finishing. The listener is notified afterwards whether or not a dialog was dismissed, so
     * callers continue their flow on load failure, show failure or ad dismissal alike.
     */
    public final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing() && !activityRef.get().isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (dismissListener != null) {
            dismissListener.onAdDismissed();
        }
    }

    /**
     * Converts the screen width from pixels to density-independent units for the adaptive banner.
     * For example, 1080 px at density 2.625 gives 411.43, which is truncated to 411 dp.
     */
    public AdSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public interface AdDismissListener {
        void onAdDismissed();
    }

    /**
     * When loadOther is false this is the final attempt of a chain, and a failure hides the
     * layout.
     */
    public final void loadAdMobBanner(final LinearLayout linearLayout, final boolean loadOther) {
        if (AppUtils.notificationsEnabled) {
            if (linearLayout != null) {
                linearLayout.removeAllViews();
                linearLayout.setVisibility(View.GONE);
            }
            return;
        }
        // A new view is created on every call, so a repeated call replaces the field and the
        // earlier view is no longer referenced here.
        adMobBannerView = new com.google.android.gms.ads.AdView(activityRef.get());
        adMobBannerView.setAdUnitId(adMobBannerId);
        adMobBannerView.setAdSize(getAdSize(activityRef.get()));
        adMobBannerView.loadAd(new AdRequest.Builder().build());

        adMobBannerView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // On an AdMob banner failure the Facebook banner is tried once, with no further
                // fallback, as a chain started from Facebook stops after one AdMob try.
                if (loadOther) {
                    loadFbBanner(false, linearLayout);
                } else {
                    linearLayout.removeAllViews();
                    linearLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Old contents are cleared so the layout holds exactly one banner.
                linearLayout.removeAllViews();
                linearLayout.addView(adMobBannerView);
            }
        });

    }

    /**
     * The listener is stored before the gate check, and in the gated case it is called directly,
     * so the caller always gets exactly one path forward without a dialog.
     */
    public void showInterstitial(AdDismissListener listener, boolean loadAdMob, String adMobId, String fbId) {
        dismissListener = listener;
        if (AppUtils.notificationsEnabled) {
            if (listener != null) {
                listener.onAdDismissed();
            }
            return;
        }
        // The dialog cannot be cancelled by back press or outside touch, so the screen stays
        // blocked until dismissProgress runs from one of the load or show callbacks.
        progressDialog = new ProgressDialog(activityRef.get());
        progressDialog.setMessage("Showing Ad");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        adMobInterstitialId = adMobId;
        fbInterstitialId = fbId;
        if (loadAdMob) {
            loadAdMobInterstitial(true);
        } else {
            loadFbInterstitial(true);
        }
    }

    /**
     * Same two-network ordering as loadNativeAd, applied to banners placed in a LinearLayout.
     */
    public void loadBanner(boolean loadAdMob, LinearLayout linearLayout, String adMobId, String fbId) {
        if (AppUtils.notificationsEnabled) {
            if (linearLayout != null) {
                linearLayout.removeAllViews();
                linearLayout.setVisibility(View.GONE);
            }
            return;
        }
        adMobBannerId = adMobId;
        fbBannerId = fbId;
        if (loadAdMob) {
            loadAdMobBanner(linearLayout, true);
        } else {
            loadFbBanner(true, linearLayout);
        }
    }

    /**
     * Uses the fixed 50-pixel-height Facebook banner size rather than the adaptive size used for
     * AdMob.
     */
    public final void loadFbBanner(final boolean loadOther, final LinearLayout linearLayout) {
        fbBannerView = new AdView(activityRef.get(), fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // A Facebook failure that began the chain falls back to AdMob with loadOther
                // false, which ends the chain there.
                if (loadOther) {
                    loadAdMobBanner(linearLayout, false);
                } else {
                    linearLayout.removeAllViews();
                    linearLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                linearLayout.removeAllViews();
                linearLayout.addView(fbBannerView);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        fbBannerView.loadAd(fbBannerView.buildLoadAdConfig().withAdListener(adListener).build());
    }

    /**
     * Loads and immediately shows a Facebook interstitial, so loading and showing are one step for
     * the caller.
     */
    public final void loadFbInterstitial(final boolean loadOther) {
        fbInterstitialAd = new InterstitialAd(activityRef.get(), fbInterstitialId);
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // If this was the second attempt, dismissProgress releases the dialog and lets the
                // caller continue.
                if (loadOther) {
                    loadAdMobInterstitial(false);
                } else {
                    dismissProgress();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    // The ad is shown only if it reports as loaded and not invalidated. Every
                    // other outcome, including an exception thrown while showing, ends in
                    // dismissProgress so the dialog does not remain on screen.
                    if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                        if (fbInterstitialAd.isAdInvalidated()) {
                            dismissProgress();
                        } else {
                            fbInterstitialAd.show();
                        }
                    } else {
                        dismissProgress();
                    }
                }catch (Exception e){
                    dismissProgress();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Closing the shown interstitial is the normal end of the flow and hands control
                // back through dismissListener.
                dismissProgress();
            }
        };
        fbInterstitialAd.loadAd(fbInterstitialAd.buildLoadAdConfig().withAdListener(listener).build());
    }

    /**
     * Loads a Facebook native ad into the FrameLayout using the fb_native_ad_full_layout layout.
     */
    public final void loadFbNative(final boolean loadOther, final FrameLayout frameLayout) {
        fbNativeAd = new com.facebook.ads.NativeAd(activityRef.get(), fbNativeId);
        NativeAdListener adListener = new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (loadOther) {
                    loadAdMobNative(false, frameLayout);
                } else {
                    frameLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (fbNativeAd != null) {
                    // A callback from an ad object other than the one now held in the field is
                    // ignored, so only the latest load can fill the container.
                    if (fbNativeAd != ad) {
                        return;
                    }

                    // The view is inflated without a parent, then the container is cleared and
                    // given this single view.
                    View adView = inflater.inflate(R.layout.fb_native_ad_full_layout, null);
                    bindFbNativeAd(activityRef.get(), adView, fbNativeAd);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

        };
        fbNativeAd.loadAd(fbNativeAd.buildLoadAdConfig().withAdListener(adListener).build());
    }

    /**
     * AdMob counterpart of loadFbInterstitial: the ad is shown as soon as it loads, and a failure
     * falls back to Facebook only when loadOther is true.
     */
    public final void loadAdMobInterstitial(final boolean loadOther) {
        com.google.android.gms.ads.interstitial.InterstitialAd.load(activityRef.get(), adMobInterstitialId, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        if (loadOther) {
                            loadFbInterstitial(false);
                        } else {
                            dismissProgress();
                        }
                    }

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        try {
                            // The content callback is attached before show so that dismissal or a
                            // failure to show both reach dismissProgress.
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    dismissProgress();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                    dismissProgress();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {

                                }
                            });
                            interstitialAd.show(activityRef.get());
                        }catch (Exception e){
                            dismissProgress();
                        }
                    }
                });
    }

    /**
     * The gate is repeated here because this method is also reached directly as the Facebook
     * fallback.
     */
    public final void loadAdMobNative(final boolean loadOther, final FrameLayout frameLayout) {
        if (AppUtils.notificationsEnabled) {
            frameLayout.removeAllViews();
            frameLayout.setVisibility(View.GONE);
            return;
        }

        // Nothing is requested when the activity is gone or finishing, and in that case no
        // fallback runs.
        if (activityRef.get() != null && !activityRef.get().isFinishing()) {
            try {
                AdLoader.Builder builder = new AdLoader.Builder(activityRef.get(), adMobNativeId);
                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                        // The previous native ad is passed to destroy() before the field is replaced, so
                        // the old one is handled once before it is dropped.
                        if (adMobNativeAd != null) {
                            adMobNativeAd.destroy();
                        }
                        adMobNativeAd = unifiedNativeAd;
                        NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.native_admob_small, null);
                        populateNativeAdView(adMobNativeAd, adView);
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                    }
                });

                // Video in native ads starts muted.
                VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

                builder.withNativeAdOptions(adOptions);

                builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.d("roor_code", "" + loadAdError.getCode());
                        // As with banners, a failure that began the chain tries Facebook once, and
                        // a final failure hides the container.
                        if (loadOther) {
                            loadFbNative(false, frameLayout);
                        } else {
                            frameLayout.removeAllViews();
                            frameLayout.setVisibility(View.GONE);
                        }
                    }
                });
                AdLoader adLoader = builder.build();
                adLoader.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Binds a loaded Facebook native ad to a view that contains the native_ad_* ids and the ad
     * choices container.
     */
    public static void bindFbNativeAd(Activity activity, View adView, com.facebook.ads.NativeAd fbNativeAd) {

        // Any earlier view registration on this ad is removed first, so the ad can be bound to a
        // newly inflated view.
        fbNativeAd.unregisterView();

        NativeAdLayout adChoicesLayout = adView.findViewById(R.id.ad_view_unified);
        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        com.facebook.ads.AdOptionsView adOptionsView = new com.facebook.ads.AdOptionsView(activity, fbNativeAd, adChoicesLayout);
        // The container is cleared before the options view is inserted at index 0, so repeated
        // binding leaves a single options view.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        com.facebook.ads.MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        com.facebook.ads.MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(fbNativeAd.getAdvertiserName());
        nativeAdBody.setText(fbNativeAd.getAdBodyText());
        nativeAdSocialContext.setText(fbNativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when there is no call
        // to action.
        nativeAdCallToAction.setVisibility(fbNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());

        sponsoredLabel.setText(fbNativeAd.getSponsoredTranslation());

        // Only the title and the call-to-action button are registered as clickable. The media and
        // icon views are passed separately below.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        fbNativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }
}
