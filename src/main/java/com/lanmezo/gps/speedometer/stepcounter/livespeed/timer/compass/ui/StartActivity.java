/*
 * Shows a native ad in binding.frame and maps four rows to HomeActivity's screen numbers. A row
 * tap runs the interstitial first and starts HomeActivity from its completion callback, with the
 * chosen number in EXTRA_SCREEN.
 */
package com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.ui;

import android.content.Intent;
import android.os.Bundle;

import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.R;

import ads.manager.AdManager;
import app.databinding.StartBinding;
import app.theme.ThemeActivity;

/**
 * The launcher: four rows, each opening HomeActivity on its screen once the interstitial is done,
 * above a native ad.
 */
public class StartActivity extends ThemeActivity {

    public StartBinding binding;
    public AdManager adManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = StartBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        adManager = new AdManager(this);
        adManager.loadNativeAd(true, binding.frame, getString(R.string.admob_native_id), getString(R.string.fb_native_id));

        binding.row1.setOnClickListener(v -> openScreen(HomeActivity.SCREEN_SPEEDOMETER));
        binding.row2.setOnClickListener(v -> openScreen(HomeActivity.SCREEN_LIVE_SPEED));
        binding.row3.setOnClickListener(v -> openScreen(HomeActivity.SCREEN_COMPASS));
        binding.row4.setOnClickListener(v -> openScreen(HomeActivity.SCREEN_STOPWATCH));
    }

    public void openScreen(int screen) {
        // The start is inside the callback, so HomeActivity opens only once the interstitial step
        // ends, whether or not an ad showed; nothing is started while its progress dialog is up.
        adManager.showInterstitial(() -> startActivity(new Intent(this, HomeActivity.class)
                        .putExtra(HomeActivity.EXTRA_SCREEN, screen)),
                true, getString(R.string.admob_interstitial_id), getString(R.string.fb_interstitial_id));
    }
}
