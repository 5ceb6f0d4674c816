/*
 * Drives the speedometer screen through HomeActivity under Robolectric, once for each theme,
 * because the theme decides which of four fragment classes Home shows. Each test calls open, which
 * ends the previous activity, clears dialogs, toasts and the static speed limit, and checks the
 * fragment class; text, tap, select and gauge then read the root view that open stored. Location
 * updates go through feed, which moves the clock one second per update. After every action, idle
 * runs the main looper so assertions see settled views. Dialogs are told apart by a view id they
 * hold, through showing.
 */
package app.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.anastr.speedviewlib.Gauge;
import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.R;
import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.ui.HomeActivity;
import com.nabinbhandari.android.permissions.PermissionsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.settings.AppPrefs;
import app.settings.AppUtils;

/** The speedometer screen in each of its four fragment classes, reached through HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class SpeedometerTest {

    /** A theme that makes Home pick each speedometer class. */
    private static final String[] THEMES = {"dark_green", "yellow", "purple", "dark_blue"};
    /**
     * Parallel to THEMES: CLASSES[i] is the fragment class that THEMES[i] must make Home show, and
     * open asserts that match.
     */
    private static final Class<?>[] CLASSES = {
            app.speedometer.fragment.SpeedometerFragment.class,
            app.speedometer.fragment.SpeedometerFragment2.class,
            app.speedometer.fragment.SpeedometerFragment3.class,
            app.compass.SpeedometerFragment.class};

    private Application app;
    private LocationManager locationManager;
    /**
     * The live screen between open and close; it is null before the first open and after close,
     * which is how close knows there is nothing to end.
     */
    private ActivityController<HomeActivity> home;
    /**
     * The fragment's view from the last open; the helpers search only under it, so views in
     * dialogs or in Home's own layout are out of their reach.
     */
    private View root;

    /**
     * Static fields keep their values from one test to the next, so AppPrefs, the speed limit and
     * Home's flags are reset first; a limit of -1 means none, and the limit dialog test expects it
     * to stay -1 after a refused value.
     */
    @Before
    public void setUp() {
        AppPrefs.instance = null;
        AppPrefs.preferences = null;
        AppUtils.speedLimit = -1;
        HomeActivity.drawerOpened = false;
        HomeActivity.resumeListener = null;
        app = RuntimeEnvironment.getApplication();
        // With both location permissions granted, START skips the permission request; the
        // permission test denies them again before it opens the screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS on, START gets past the enable-location dialog, which
        // trackingIsRefusedWithLocationOff expects only when every provider is off.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The alarm sound: Robolectric's MediaPlayer.create gives null unless told the source plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void tearDown() {
        close();
    }

    /** Starts Home on the speedometer in the theme's variant; checks the class Home picked. */
    private void open(int variant) {
        // Ending the earlier activity first keeps its location callback from also taking the
        // updates meant for this screen.
        close();
        ShadowDialog.reset();   // the previous screen's dialogs and toasts don't count
        ShadowToast.reset();
        // Cleared again because earlier steps of the same test set the limit directly.
        AppUtils.speedLimit = -1;
        // The theme is saved before the activity is built, since Home's choice of fragment class
        // follows it.
        AppPrefs.getInstance(app).setThemeName(THEMES[variant]);
        Intent intent = new Intent(app, HomeActivity.class)
                .putExtra(HomeActivity.EXTRA_SCREEN, HomeActivity.SCREEN_SPEEDOMETER);
        // setup() takes the activity through create, start, resume and becoming visible; the idle
        // that follows lets the fragment transaction finish before findFragmentById looks for it.
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        idle();
        Fragment fragment = home.get().getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(CLASSES[variant], fragment.getClass());
        root = fragment.requireView();
    }

    /** Ends the previous screen, so its location callback stops taking fixes. */
    private void close() {
        // Safe to call repeatedly: open, and then tearDown, both call it, and after the first call
        // home is null.
        if (home != null) {
            home.pause().stop().destroy();
            home = null;
        }
    }

    private void idle() {
        // Runs whatever the main looper has due and moves its clock 100 ms, enough for UI work
        // posted after a click or an update, but far short of the 6 s alarm cut-off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A GPS fix on the equator at the latitude, moving at metresPerSecond, one second after the last. */
    private void feed(double latitude, float metresPerSecond) {
        // Moving the clock first makes consecutive updates exactly one second apart on both the
        // wall clock and the elapsed-realtime clock that the update records.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(0);
        fix.setSpeed(metresPerSecond);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow hands the update to the listeners registered with the LocationManager; the
        // idle after it lets the screen redraw.
        shadowOf(locationManager).simulateLocation(fix);
        idle();
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private void select(int spinnerId, int position) {
        ((Spinner) root.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    private Gauge gauge(int id) {
        return root.findViewById(id);
    }

    /** The latest dialog if it is showing and holds the view id, else null. */
    private Dialog showing(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null both for a dismissed dialog and for a different dialog on top, so a null
        // from showing(R.id.btn) means no alarm is up.
        return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null ? dialog : null;
    }

    private void enterLimit(Dialog limitDialog, String value) {
        ((EditText) limitDialog.findViewById(R.id.et_speed)).setText(value);
        // The set button reads the EditText, so the text must be in place before the click.
        limitDialog.findViewById(R.id.btn_set).performClick();
        idle();
    }

    /** Job: START asks for a limit, then fixes show speed, distance, max and average; the limit sounds the alarm. */
    @Test
    public void startAndFixesShowTheTripAndTheLimitRaisesTheAlarm() {
        // Each pass opens a fresh screen for one theme, and where names that theme in any failure
        // message.
        for (int variant = 0; variant < THEMES.length; variant++) {
            String where = THEMES[variant];
            open(variant);
            tap(R.id.iv_play);
            // On a fresh screen with no limit saved, START opens the limit dialog before tracking
            // begins.
            Dialog limitDialog = showing(R.id.et_speed);
            assertNotNull(where, limitDialog);
            enterLimit(limitDialog, "50");
            // Saving from the START path also starts tracking, so the button turns to STOP.
            assertEquals(where, "STOP", text(R.id.iv_play));

            feed(0.000, 10f);   // 36 km/h
            feed(0.001, 13f);   // 46.8 -> 47 km/h, 110.574 m further
            // At 47 km/h the speed is still under the limit of 50, so no alarm shows yet.
            assertNull(where, showing(R.id.btn));
            // 50.4 rounds to 50, which equals the limit and already raises the alarm, so reaching
            // the limit counts, not only passing it.
            feed(0.002, 14f);   // 50.4 -> 50 km/h: at the limit
            assertEquals(where, "50", text(R.id.tv_speed));
            assertEquals(where, "km/h", text(R.id.tv_unit));
            assertEquals(where, 50f, gauge(R.id.svSpeedometer).getSpeed(), 0f);
            assertEquals(where, "km/h", gauge(R.id.svSpeedometer).getUnit());
            // Two steps of 0.001° latitude at 110.574 m each come to 221.148 m, shown in km to
            // three places and followed by a space.
            assertEquals(where, "0.221 ", text(R.id.tv_distance));
            assertEquals(where, "50", text(R.id.tv_max_speed));
            // The average is taken over the rounded speeds, (36 + 47 + 50) / 3 = 44.333, shown to
            // two places; the unrounded values would give 44.4.
            assertEquals(where, "44.33", text(R.id.tv_avg_speed));
            assertNotNull(where, showing(R.id.btn));
        }
    }

    /** The screen's alarm player: each class keeps it in a field of its own name. */
    private MediaPlayer alarmPlayer() throws Exception {
        Fragment fragment = home.get().getSupportFragmentManager().findFragmentById(R.id.container);
        // Searches only the fields declared on the concrete class and returns the first one of
        // type MediaPlayer; a null value means the screen holds no player.
        for (Field field : fragment.getClass().getDeclaredFields()) {
            if (field.getType() == MediaPlayer.class) {
                field.setAccessible(true);
                return (MediaPlayer) field.get(fragment);
            }
        }
        throw new AssertionError("no alarm player in " + fragment.getClass());
    }

    /** The bell mutes the alarm; each new alarm releases the last player; one that can't be made still shows the dialog. */
    @Test
    public void bellMutesTheAlarmAndEachAlarmReleasesTheLastPlayer() throws Exception {
        for (int variant = 0; variant < THEMES.length; variant++) {
            String where = THEMES[variant];
            open(variant);
            // The limit is set directly here rather than through the dialog.
            AppUtils.speedLimit = 50;
            tap(R.id.iv_play);
            tap(R.id.iv_bell);   // off
            feed(0.000, 14f);    // 50 km/h
            assertNull(where, showing(R.id.btn));
            // With the bell off, no dialog shows and no player is created at all.
            assertNull(where, alarmPlayer());

            tap(R.id.iv_bell);   // on
            feed(0.001, 14f);
            MediaPlayer first = alarmPlayer();
            assertTrue(where, first.isPlaying());
            // The chained tap throws a NullPointerException if no alarm dialog is showing, so it
            // also checks that the alarm is up before dismissing it.
            tap(showing(R.id.btn), R.id.btn);
            feed(0.002, 14f);
            // The second alarm released the first player, leaving its shadow in the END state, and
            // a new player is playing.
            assertEquals(where, ShadowMediaPlayer.State.END, shadowOf(first).getState());
            assertTrue(where, alarmPlayer().isPlaying());
            tap(showing(R.id.btn), R.id.btn);

            ShadowMediaPlayer.setMediaInfoProvider(source -> null);   // the sound can't be played
            feed(0.003, 14f);
            // With no media info, MediaPlayer.create returns null and the field stays null, yet
            // the dialog still opens and its button still closes it.
            assertNull(where, alarmPlayer());
            Dialog alarm = showing(R.id.btn);
            tap(alarm, R.id.btn);
            assertFalse(where, alarm.isShowing());
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
            // Restoring the provider lets the next theme's alarm play, and running past the
            // cut-off lets this screen's delayed alarm work fire while the screen is still alive
            // rather than during the next theme.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));   // the alarms' 6 s cut-off
        }
    }

    private void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Without location, START asks for it: refused, nothing opens; allowed, the limit dialog opens. */
    @Test
    public void startWithoutLocationAsksAndOpensTheLimitDialogOnceAllowed() {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(app).denyPermissions(location);
        // Only the yellow theme, and so SpeedometerFragment2, is exercised here.
        open(1);
        // The same screen is answered first with a refusal and then with consent, so a refusal
        // must not stop START from asking again.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            tap(R.id.iv_play);
            assertNull(showing(R.id.et_speed));
            // START launches the permission library's PermissionsActivity; Robolectric only
            // records the intent, so the test builds that activity from it.
            Intent asking = shadowOf(home.get()).getNextStartedActivity();
            Activity permissions = Robolectric.buildActivity(PermissionsActivity.class, asking).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
            assertEquals(Arrays.asList(location), Arrays.asList(request.requestedPermissions));
            // Both permissions get the same answer, which goes straight to the activity's result
            // callback.
            permissions.onRequestPermissionsResult(request.requestCode, location, new int[]{answer, answer});
            idle();
            assertTrue(permissions.isFinishing());
            // Only the granted answer leads on to the limit dialog, and in both cases the
            // permission activity finishes.
            assertEquals(answer == PackageManager.PERMISSION_GRANTED, showing(R.id.et_speed) != null);
        }
    }

    /** The limit dialog refuses blank, zero and negative values, and keeps a positive one without starting. */
    @Test
    public void speedLimitDialogRefusesEmptyZeroAndNegativeAndAcceptsPositive() {
        for (int variant = 0; variant < THEMES.length; variant++) {
            String where = THEMES[variant];
            open(variant);
            // The speed-limit row opens the same dialog as START.
            tap(R.id.ll_speed_limit);
            Dialog limitDialog = showing(R.id.et_speed);
            assertNotNull(where, limitDialog);

            // Input of only spaces counts as blank and gets its own message.
            enterLimit(limitDialog, "  ");
            assertEquals(where, "Please enter speed limit.", ShadowToast.getTextOfLatestToast());
            // 99999999999 is beyond int's 2147483647, so an overflowing entry is refused like zero
            // and negatives; each refusal leaves the dialog open and the limit at -1.
            for (String refused : new String[]{"0", "-5", "99999999999"}) {
                enterLimit(limitDialog, refused);
                assertEquals(where, "Please enter correct value", ShadowToast.getTextOfLatestToast());
                assertTrue(where, limitDialog.isShowing());
                assertEquals(where, -1, AppUtils.speedLimit);
            }

            // A positive value closes the dialog, is stored in AppUtils.speedLimit and shows on
            // the limit row.
            enterLimit(limitDialog, "70");
            assertFalse(where, limitDialog.isShowing());
            assertEquals(where, 70, AppUtils.speedLimit);
            assertEquals(where, "70", text(R.id.tv_speed_limit));
            // Opened from the limit row, saving does not start tracking.
            assertEquals(where, "START", text(R.id.iv_play));
        }
    }

    /** With location off, START shows the enable-location dialog and a toast and does not track. */
    @Test
    public void trackingIsRefusedWithLocationOff() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Turning off the network provider as well as GPS leaves no provider enabled.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        for (int variant = 0; variant < THEMES.length; variant++) {
            String where = THEMES[variant];
            open(variant);
            AppUtils.speedLimit = 50;
            tap(R.id.iv_play);
            assertNotNull(where, showing(R.id.btn_enable_Location));
            assertEquals(where, "Please enable location first.", ShadowToast.getTextOfLatestToast());
            // The screen never starts tracking, so the button still reads START.
            assertEquals(where, "START", text(R.id.iv_play));
        }
    }

    /** Each unit's conversion of a 10 m/s speed and a 1105.743 m distance, in each class. */
    @Test
    public void unitsConvertSpeedAndDistance() {
        // The order of units must match the sp_unit entries, because select picks by position.
        String[] units = {"km/h", "m/h", "m/s", "knots"};
        // 10 m/s is 36 km/h (×3.6), 10 in m/s, and 10 × 3600 / 1852 = 19.4 knots, shown as 19; m/h
        // shows 22.
        String[] speeds = {"36", "22", "10", "19"};
        // The knots distance is in nautical miles of 1852 m.
        String[] distances = {"1.106 ", "0.687 ", "1105.743 ", "0.597 "};
        for (int variant = 0; variant < THEMES.length; variant++) {
            open(variant);
            // A limit of 1000 is far above every speed fed, so no alarm dialog covers the screen.
            AppUtils.speedLimit = 1000;
            tap(R.id.iv_play);
            for (int unit = 0; unit < units.length; unit++) {
                String where = THEMES[variant] + " " + units[unit];
                select(R.id.sp_unit, unit);
                feed(0.00, 10f);
                // Two updates 0.01° apart give both the speed and one leg of distance in the unit
                // just selected.
                feed(0.01, 10f);
                assertEquals(where, units[unit], text(R.id.tv_unit));
                assertEquals(where, units[unit], gauge(R.id.raySpeedometer).getUnit());
                assertEquals(where, speeds[unit], text(R.id.tv_speed));
                assertEquals(where, Float.parseFloat(speeds[unit]), gauge(R.id.raySpeedometer).getSpeed(), 0f);
                assertEquals(where, distances[unit], text(R.id.tv_distance));
                // Stopping and starting again between units keeps each unit's distance to a single
                // leg.
                tap(R.id.iv_play);   // STOP, then START again: a fresh distance
                tap(R.id.iv_play);
            }
            // A speed that rounds to 0 parks the gauges at 0.
            feed(0.00, 10f);
            // Knots are still selected from the last round, and 0.1 m/s is about 0.19 knots, which
            // rounds to 0.
            feed(0.00, 0.1f);
            assertEquals(THEMES[variant], "0", text(R.id.tv_speed));
            assertEquals(THEMES[variant], 0f, gauge(R.id.svSpeedometer).getSpeed(), 0f);
        }
    }

    /** Each vehicle (Car, Bike, Train, Bicycle) sets the same gauge range in every class. */
    @Test
    public void vehiclesSetTheGaugeRange() {
        // Index order follows sp_vehicle: Car 270, Bike 180, Train 360, Bicycle 90.
        float[] maxima = {270f, 180f, 360f, 90f};
        for (int variant = 0; variant < THEMES.length; variant++) {
            open(variant);
            // Walking down from the last entry makes each step select a position different from
            // the one before, so every step after the first is a change the spinner reports.
            for (int vehicle = maxima.length - 1; vehicle >= 0; vehicle--) {
                String where = THEMES[variant] + " vehicle " + vehicle;
                select(R.id.sp_vehicle, vehicle);
                for (int id : new int[]{R.id.svSpeedometer, R.id.raySpeedometer}) {
                    assertEquals(where, maxima[vehicle], gauge(id).getMaxSpeed(), 0f);
                    // A gauge that shows ticks shows this vehicle's, ending at its top speed.
                    List<Float> ticks = gauge(id).getTicks();
                    // The == compares a boxed Float with a float, so it unboxes and needs the
                    // exact top value.
                    assertTrue(where, ticks.isEmpty() || ticks.get(ticks.size() - 1) == maxima[vehicle]);
                }
            }
        }
    }
}
