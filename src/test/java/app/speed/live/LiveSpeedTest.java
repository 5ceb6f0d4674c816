/*
 * Parameterized Robolectric tests run once per theme row. Each opens HomeActivity on the live
 * speed screen and checks that newScreen picked the expected fragment class before driving it.
 * Fixes are simulated through the shadow LocationManager with a speed in metres per second, and
 * the result is read from the gauge named in the row. The tests cover play and stop, unit
 * conversion, the camera zoom slider, the speed limit dialog, the one-second delay before location
 * updates and the location-off dialog.
 */
package app.speed.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.anastr.speedviewlib.Gauge;
import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.R;
import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import abak.tr.com.boxedverticalseekbar.BoxedVertical;
import app.settings.AppPrefs;
import app.settings.AppUtils;

/**
 * The live speed screen in each of its three fragment classes, opened through HomeActivity with a
 * theme that picks that class.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LiveSpeedTest {

    @Parameters(name = "{0}")
    public static List<Object[]> themes() {
        // Each row is a theme, the fragment class newScreen gives that theme for the live speed
        // screen, and that layout's gauge id; {0} names the run by theme.
        return Arrays.asList(new Object[][]{
                {"red", app.compass.LiveSpeedFragment.class, R.id.svSpeedometer},
                {"yellow", LiveSpeedYellowFragment.class, R.id.raySpeedometer},
                {"purple", LiveSpeedFragment.class, R.id.raySpeedometer},
        });
    }

    private final String theme;
    private final Class<?> fragmentClass;
    private final int gaugeId;
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager =
            (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private View screen;

    public LiveSpeedTest(String theme, Class<?> fragmentClass, int gaugeId) {
        this.theme = theme;
        this.fragmentClass = fragmentClass;
        this.gaugeId = gaugeId;
    }

    @Before
    public void reset() {
        AppPrefs.instance = null;
        // With -1, play opens the limit dialog first, so tests that only track set a positive
        // limit before opening.
        AppUtils.speedLimit = -1;
        HomeActivity.drawerOpened = false;
        // Camera is granted too, because the screen's zoom slider sets the camera's zoom.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Robolectric keeps one Parameters object per camera id for the whole run: undo any zoom. */
    @After
    public void resetCamera() {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // Removing the three keys returns the shared parameters to their unzoomed state for the
        // next test.
        parameters.remove("zoom-supported");
        parameters.remove("max-zoom");
        parameters.remove("zoom");
        camera.release();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<HomeActivity> open() {
        // The theme is saved first, so the new activity's theme, and with it newScreen's choice,
        // is the row's.
        AppPrefs.getInstance(app).setThemeName(theme);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)
                        .putExtra(HomeActivity.EXTRA_SCREEN, HomeActivity.SCREEN_LIVE_SPEED)).setup();
        HomeActivity home = controller.get();
        idle();
        Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.container);
        // Fails early if the theme mapped to another fragment class.
        assertEquals(fragmentClass, fragment.getClass());
        screen = fragment.requireView();
        return controller;
    }

    private void tap(int id) {
        // Idles after the click, so anything the click posts, such as a dialog or a panel change,
        // has run.
        screen.findViewById(id).performClick();
        idle();
    }

    private Gauge gauge() {
        return screen.findViewById(gaugeId);
    }

    private String playText() {
        return ((TextView) screen.findViewById(R.id.iv_play)).getText().toString();
    }

    /** A second on (past the screen's delayed settings check and the request's interval), a GPS fix. */
    private void feed(float metresPerSecond) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The speed is in metres per second; the screen converts it to the selected unit.
        fix.setSpeed(metresPerSecond);
        shadowOf(locationManager).simulateLocation(fix);
        idle();
    }

    @Test
    public void playShowsAFedFixsSpeedOnTheDialUntilStopped() {
        AppUtils.speedLimit = 80;
        open();

        tap(R.id.iv_play);
        assertEquals("STOP", playText());
        feed(10f);
        // 10 m/s × 3.6 = 36 km/h, km/h being the unit shown before any selection.
        assertEquals(36f, gauge().getSpeed(), 0f);

        tap(R.id.iv_play);
        assertEquals("START", playText());
        // Stopping zeroes the dial, and a later fix leaves it at zero because updates no longer
        // move it.
        assertEquals(0f, gauge().getSpeed(), 0f);
        feed(10f);
        assertEquals(0f, gauge().getSpeed(), 0f);
    }

    @Test
    public void eachUnitConvertsAndRoundsTheFixSpeed() {
        AppUtils.speedLimit = 80;
        open();
        // The yellow and purple layouts keep the spinners in the settings panel.
        tap(R.id.iv_settings);
        tap(R.id.iv_play);

        Spinner units = screen.findViewById(R.id.sp_unit);
        String[] labels = {"km/h", "m/h", "m/s", "knots"};
        // 12.5 m/s is 45 km/h, 27.96 mph, 12.5 m/s and 24.3 knots.
        float[] shown = {45f, 28f, 13f, 24f};
        // Spinner positions 0 to 3 hold the labels in order. Speeds round to the nearest whole
        // number, halves up: 27.96 becomes 28, 12.5 becomes 13, and 24.3 becomes 24.
        for (int i = 0; i < labels.length; i++) {
            units.setSelection(i);
            idle();
            feed(12.5f);
            assertEquals(labels[i], gauge().getUnit());
            assertEquals(labels[i], shown[i], gauge().getSpeed(), 0f);
        }
    }

    @Test
    public void zoomSliderTakesTheCamerasRangeAndSetsItsZoom() {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "10");
        camera.release();
        open();

        BoxedVertical slider = screen.findViewById(R.id.boxed_vertical);
        assertEquals(10, slider.getMax());
        // Four tenths of the way up the slider.
        float y = slider.getHeight() * 0.6f;
        // Touch y grows downward, so 0.6 of the height from the top is 0.4 of the way up; with a
        // maximum of 10 that sets zoom 4.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, y, 0));

        Camera again = Camera.open();
        assertEquals(4, again.getParameters().getZoom());
        again.release();

        // The top of the slider is the camera's maximum zoom.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 0f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 0f, 0));
        again = Camera.open();
        assertEquals(10, again.getParameters().getZoom());
        again.release();
    }

    @Test
    public void speedLimitDialogRefusesEmptyZeroAndNegativeAndSavingStartsTrackingOnlyFromPlay() {
        open();
        tap(R.id.iv_play);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText limit = dialog.findViewById(R.id.et_speed);
        View set = dialog.findViewById(R.id.btn_set);

        // An empty field gives one toast. 0, a negative number, and 99999999999, which is above
        // the int maximum of 2147483647, each give the other. The dialog stays open and the limit
        // stays unset.
        set.performClick();
        assertEquals("Please enter speed limit.", ShadowToast.getTextOfLatestToast());
        for (String wrong : new String[]{"0", "-5", "99999999999"}) {
            limit.setText(wrong);
            set.performClick();
            assertEquals("Please enter correct value", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(dialog.isShowing());
        assertEquals(-1, AppUtils.speedLimit);

        // Surrounding spaces are accepted, so the text is trimmed before parsing; saving from the
        // dialog that play opened starts tracking.
        limit.setText(" 60 ");
        set.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(60, AppUtils.speedLimit);
        assertEquals("STOP", playText());

        // From the settings panel's limit row: the saved limit is filled in, and saving a new one
        // closes the panel but does not start tracking.
        tap(R.id.iv_play);
        tap(R.id.iv_settings);
        View panel = screen.findViewById(R.id.lytSetting);
        assertEquals(View.VISIBLE, panel.getVisibility());
        tap(R.id.ll_speed_limit);
        dialog = ShadowDialog.getLatestDialog();
        limit = dialog.findViewById(R.id.et_speed);
        assertEquals("60", limit.getText().toString());
        limit.setText("70");
        dialog.findViewById(R.id.btn_set).performClick();
        idle();
        assertEquals(70, AppUtils.speedLimit);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("START", playText());
    }

    @Test
    public void leavingWithinASecondOfOpeningStartsNoLocationUpdates() {
        // Pausing before the screen's one-second delayed start, then waiting 2 s, must leave no
        // location listener registered, so the pause keeps the pending start from registering.
        open().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void playWithLocationOffShowsTheLocationDialogAndToastAndDoesNotTrack() {
        AppUtils.speedLimit = 80;
        // Both providers are off, so no location source is enabled.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        open();

        tap(R.id.iv_play);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_enable_Location));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Please enable location first.", ShadowToast.getTextOfLatestToast());
        assertEquals("START", playText());
    }
}
