/*
 * Robolectric tests of the start screen, the home drawer, the screen class chosen for each theme,
 * the stopwatch stopping when its screen is left, and the theme picker's result coming back to
 * home. Each test builds activities, then drains the main looper with idle or settle before
 * asserting, because fragment transactions and Handler posts do not run inline. reset clears
 * static state before every test so that one test cannot steer the next. Themes are saved before
 * an activity is built, so its first screen already follows them.
 */
package com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.FrameLayout;

import java.time.Duration;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.compass.CompassFragment;
import app.compass.StopwatchFragment;
import app.settings.AppPrefs;
import app.settings.AppUtils;
import app.speed.live.LiveSpeedYellowFragment;
import app.speedometer.fragment.SpeedometerFragment3;
import app.theme.ThemeActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void reset() {
        // Static fields survive from test to test within a run, so each one is cleared here.
        AppPrefs.instance = null;
        AppUtils.notificationsEnabled = false;
        HomeActivity.drawerOpened = false;
        HomeActivity.resumeListener = null;
    }

    private static void idle() {
        // Runs the tasks already due on the main looper, such as fragment commits; delayed posts
        // whose time has not come stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void saveTheme(String name) {
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setThemeName(name);
    }

    private static HomeActivity home(int screen) {
        // setup runs create, start, resume and visible; idle then lets the fragment transaction
        // finish.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                        .putExtra(HomeActivity.EXTRA_SCREEN, screen)).setup().get();
        idle();
        return home;
    }

    /**
     * The drawer slides in while it is drawn, frame by frame.
     */
    private static void settle(HomeActivity home) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Sixty steps of 16 ms move the clock 960 ms and draw after each step, so the slide
        // finishes before drawerOpened is read.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            home.getWindow().getDecorView().draw(canvas);
        }
    }

    private static Fragment screenOf(HomeActivity home) {
        // Null when the container is empty, so the instanceof checks fail instead of throwing.
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startScreenShowsRowsAndNativeAdAndOpensHomeOnTheRowsScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();

        for (int id : new int[]{R.id.rel_1, R.id.rel_2, R.id.rel_3, R.id.rel_4}) {
            assertTrue(start.findViewById(id).isShown());
        }
        FrameLayout frame = start.findViewById(R.id.frame);
        assertEquals(1, frame.getChildCount());

        // The default -1 makes a missing extra fail the check.
        start.findViewById(R.id.rel_3).performClick();
        idle();
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(HomeActivity.SCREEN_COMPASS, opened.getIntExtra(HomeActivity.EXTRA_SCREEN, -1));
    }

    @Test
    public void homeShowsTheThemesVariantAndTheDrawerSwitchesScreens() {
        saveTheme("purple");
        HomeActivity home = home(HomeActivity.SCREEN_SPEEDOMETER);
        assertTrue(screenOf(home) instanceof SpeedometerFragment3);

        // The action bar's home button is expected to open the drawer.
        shadowOf(home).clickMenuItem(android.R.id.home);
        settle(home);
        assertTrue(HomeActivity.drawerOpened);

        // A drawer entry should swap the screen and close the drawer, and the close needs frames
        // too.
        home.findViewById(R.id.nav_stopwatch).performClick();
        settle(home);
        assertTrue(screenOf(home) instanceof StopwatchFragment);
        assertFalse(HomeActivity.drawerOpened);

        home.findViewById(R.id.nav_compass).performClick();
        // idle is enough here, because only the screen is checked, not the drawer.
        idle();
        assertTrue(screenOf(home) instanceof CompassFragment);
    }

    @Test
    public void homeGivesEachThemeItsVariant() {
        // Full names are compared because simple names repeat: SpeedometerFragment is in both
        // app.speedometer.fragment and app.compass, and LiveSpeedFragment is in both app.compass
        // and app.speed.live.
        String[][] speedometer = {
                {"dark_green", "app.speedometer.fragment.SpeedometerFragment"},
                {"light_blue", "app.speedometer.fragment.SpeedometerFragment2"},
                {"red", "app.compass.SpeedometerFragment"}};
        for (String[] pair : speedometer) {
            assertEquals(pair[1], HomeActivity.newScreen(HomeActivity.SCREEN_SPEEDOMETER, pair[0]).getClass().getName());
        }
        String[][] live = {
                {"dark_orange", "app.compass.LiveSpeedFragment"},
                {"yellow", "app.speed.live.LiveSpeedYellowFragment"},
                {"purple", "app.speed.live.LiveSpeedFragment"}};
        for (String[] pair : live) {
            assertEquals(pair[1], HomeActivity.newScreen(HomeActivity.SCREEN_LIVE_SPEED, pair[0]).getClass().getName());
        }
    }

    @Test
    public void leavingTheStopwatchStopsIt() {
        saveTheme("red");
        HomeActivity home = home(HomeActivity.SCREEN_STOPWATCH);
        StopwatchFragment stopwatch = (StopwatchFragment) screenOf(home);
        stopwatch.startButton.performClick();
        assertEquals("STOP", stopwatch.startButton.getText().toString());

        // The old fragment stays in a local, so its button can still be read after the swap; START
        // is expected as soon as showScreen returns, with no idle.
        home.showScreen(HomeActivity.SCREEN_COMPASS);
        assertEquals("START", stopwatch.startButton.getText().toString());
    }

    @Test
    public void appliedThemeIsSavedReturnedAndShownByHome() {
        saveTheme("red");
        // The controller is kept so the activity can be fetched again after the result is handled.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                        .putExtra(HomeActivity.EXTRA_SCREEN, HomeActivity.SCREEN_LIVE_SPEED)).setup();
        idle();
        HomeActivity home = controller.get();
        home.findViewById(R.id.nav_theme).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ChangeThemeActivity.class.getName(), pick.getComponent().getClassName());

        ChangeThemeActivity change = Robolectric.buildActivity(ChangeThemeActivity.class, pick).setup().get();
        ViewPager2 pager = change.findViewById(R.id.viewPager);
        // Page 5 is expected to be light_green; false skips the scroll animation.
        pager.setCurrentItem(5, false);
        idle();
        change.findViewById(R.id.btn_apply).performClick();

        assertEquals("light_green", AppPrefs.getInstance(change).getThemeName());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertTrue(shadowOf(change).getResultIntent().getBooleanExtra("isChange", false));
        assertTrue(change.isFinishing());

        // Delivers the picker's result to home as if the picker had returned.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(change).getResultIntent());
        idle();
        home = controller.get();
        // primaryColor is a static expected to follow the new theme, and light_green should
        // rebuild the live-speed screen as the yellow variant.
        assertEquals(home.getColor(R.color.theme_light_green), ThemeActivity.primaryColor);
        assertTrue(screenOf(home) instanceof LiveSpeedYellowFragment);
    }
}
