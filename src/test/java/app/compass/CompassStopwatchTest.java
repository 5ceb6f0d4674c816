/*
 * Robolectric tests that open HomeActivity on the compass or stopwatch screen under the red theme
 * and drive it through shadowed sensors, location fixes, the main looper and the system clock. The
 * compass part checks the heading from accelerometer and magnetometer readings, the
 * degree-minute-second text of a fix, the one-off location prompt, and the fallback text when a
 * sensor is missing. The stopwatch part checks the elapsed time, pause and resume, a reset that
 * saves a record, the history dialog, and opening an existing database.
 */
package app.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.R;
import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.ui.HomeActivity;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.settings.AppPrefs;
import app.settings.AppUtils;

/** The compass and stopwatch screens, opened through HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class CompassStopwatchTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager =
            (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Shadow of the real sensor manager, so sensors added here are the ones the compass finds, and
     * events sent here reach its listeners.
     */
    private final ShadowSensorManager sensors =
            shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private View screen;

    @Before
    public void reset() {
        // Clears the preferences instance and the statics HomeActivity shares with screens;
        // locationPromptShown is reset so each test starts with the prompt not yet shown.
        AppPrefs.instance = null;
        HomeActivity.drawerOpened = false;
        HomeActivity.resumeListener = null;
        // Location permission and an enabled GPS provider are the default; single tests switch the
        // provider off.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppUtils.locationPromptShown = false;
    }

    /**
     * Returns the controller so tests can pause and resume; screen is set to the container
     * fragment's view after idling.
     */
    private ActivityController<HomeActivity> open(int which) {
        AppPrefs.getInstance(app).setThemeName("red");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra(HomeActivity.EXTRA_SCREEN, which)).setup();
        looper.idle();
        screen = controller.get().getSupportFragmentManager().findFragmentById(R.id.container).requireView();
        return controller;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    /** A second on, a GPS fix at latitude, longitude. */
    private void feedFix(double latitude, double longitude) {
        looper.idleFor(Duration.ofSeconds(1));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Both timestamps come from the simulated clocks, so the fix is as new as the current test
        // time.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        looper.idle();
    }

    @Test
    public void sensorReadingsGiveTheHeadingAndAFixGivesLatitudeAndLongitude() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        open(HomeActivity.SCREEN_COMPASS);

        // Lying flat, magnetic north along the device's +x axis: the top points west, 270°.
        for (int i = 0; i < 10; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0f, 0f, 9.81f}).build());
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(magnetometer).setValues(new float[]{22f, 0f, -40f}).build());
        }
        assertEquals("270°", text(R.id.tv_compass));

        // 48.858222° is 48° and 0.858222 × 60 = 51.49′, shown as 51′; then 0.49332 × 60 = 29.6″,
        // shown as 29, so the parts are cut, not rounded. Likewise 2.2945° gives 2°, 17.67′ → 17′
        // and 40.2″ → 40.
        feedFix(48.858222, 2.2945);
        assertEquals("NL\n48°51'29\"", text(R.id.tv_lat));
        assertEquals("EL\n2°17'40\"", text(R.id.tv_lng));
    }

    @Test
    public void latitudeAndLongitudeDropTheSignForTheirHemisphereAndZeroCountsAsNorthAndEast() {
        open(HomeActivity.SCREEN_COMPASS);

        // Negative values print as their magnitude with S or W: -33.5 is 33° and 0.5 × 60 = 30′,
        // and -70.25 is 70° and 15′.
        feedFix(-33.5, -70.25);
        assertEquals("SL\n33°30'0\"", text(R.id.tv_lat));
        assertEquals("WL\n70°15'0\"", text(R.id.tv_lng));

        feedFix(0, 0);
        assertEquals("NL\n0°0'0\"", text(R.id.tv_lat));
        assertEquals("EL\n0°0'0\"", text(R.id.tv_lng));
    }

    @Test
    public void withLocationOffTheSettingsPromptIsNotRepeatedOnResume() {
        // With GPS off, opening the compass asks for the location setting through an IntentSender
        // request; if the same request object is still the latest after resume, no second prompt
        // was sent.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<HomeActivity> home = open(HomeActivity.SCREEN_COMPASS);
        ShadowActivity.IntentSenderRequest prompt = shadowOf(home.get()).getLastIntentSenderRequest();
        assertNotNull(prompt);

        home.pause().resume();   // the user declined, and the screen is back
        looper.idle();
        assertSame(prompt, shadowOf(home.get()).getLastIntentSenderRequest());
    }

    @Test
    public void withoutBothSensorsTheNotFoundTextReplacesTheHeading() {
        // No sensors, only an accelerometer, or only a magnetometer: each set lacks one of the two
        // sensors the heading needs.
        int[][] present = {{}, {Sensor.TYPE_ACCELEROMETER}, {Sensor.TYPE_MAGNETIC_FIELD}};
        for (int[] types : present) {
            // Clears the sensors added in the previous round.
            ShadowSensorManager.reset();
            for (int type : types) {
                addSensor(type);
            }
            open(HomeActivity.SCREEN_COMPASS);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_compass_not_found).getVisibility());
            assertEquals(View.INVISIBLE, screen.findViewById(R.id.tv_compass).getVisibility());
        }
    }

    /** Runs what is due now, at most a few tasks: a running stopwatch's tick re-posts itself at once. */
    private void runDueTasks() {
        // While the stopwatch runs the isIdle check alone would never end the loop, so the count
        // of 20 bounds it.
        for (int i = 0; i < 20 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }

    private String elapsed() {
        // Reads as hours:minutes:seconds.millis, for example 00:01:02.345 while running; after a
        // reset the millis field shows two zeros.
        return text(R.id.tv_hour) + ":" + text(R.id.tv_min) + ":" + text(R.id.tv_sec) + "." + text(R.id.tv_mil);
    }

    private AlertDialog openHistory() {
        screen.findViewById(R.id.showHistroy).performClick();
        looper.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void stopwatchShowsElapsedTimeAndResetSavesARecordThatHistoryListsUntilCleared() {
        open(HomeActivity.SCREEN_STOPWATCH);

        // Redrawing moves Robolectric's clock on a frame, so the time is counted from the tap.
        long tapped = SystemClock.uptimeMillis();
        screen.findViewById(R.id.start).performClick();
        assertEquals("STOP", text(R.id.start));
        // Advances the clock by whatever remains of 62,345 ms since the tap, so the first tick
        // sees exactly 1 min, 2 s and 345 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(tapped + 62_345 - SystemClock.uptimeMillis()));
        looper.runOneTask(); // the first tick
        assertEquals("00:01:02.345", elapsed());

        screen.findViewById(R.id.start).performClick();
        assertEquals("START", text(R.id.start));
        // Once stopped, the display keeps its value even though five more seconds pass and the due
        // tasks run.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        runDueTasks();
        assertEquals("00:01:02.345", elapsed());

        // The first reset zeroes the display and saves the stopped time as the one record the
        // history lists.
        screen.findViewById(R.id.reset).performClick();
        assertEquals("00:00:00.00", elapsed());
        screen.findViewById(R.id.reset).performClick();   // a second reset saves nothing more

        AlertDialog history = openHistory();
        ListAdapter records = history.getListView().getAdapter();
        assertEquals(1, records.getCount());
        // The record lists each part with its unit: hours 0, minutes 1, seconds 2, millis 345.
        assertEquals("0 hr : 1 min : 2 sec : 345 mil", records.getItem(0));

        // The negative button clears the history, so the dialog's list is empty when it is opened
        // again.
        history.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        looper.idle();
        assertTrue(openHistory().getListView().getAdapter().isEmpty());

        // A stop request, as on leaving the screen, finds it stopped: the next run starts at zero.
        HomeActivity.resumeListener.onResume(true);
        screen.findViewById(R.id.start).performClick();
        looper.runOneTask();
        assertTrue(elapsed(), elapsed().startsWith("00:00:00"));
    }

    @Test
    public void aRunningStopwatchStopsTickingWhileAwayAndCatchesUpOnReturn() {
        ActivityController<HomeActivity> home = open(HomeActivity.SCREEN_STOPWATCH);
        screen.findViewById(R.id.start).performClick();
        runDueTasks();

        // While paused no tick is posted, so the looper goes idle; on resume the display catches
        // up on the 3 s spent away, and the stopwatch is still running.
        home.pause();
        runDueTasks();
        assertTrue(looper.isIdle());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        home.resume();
        runDueTasks();
        assertEquals("03", text(R.id.tv_sec));
        assertEquals("STOP", text(R.id.start));
    }

    /** A database left by the first version, which already has the table, is upgraded and used. */
    @Test
    public void stopwatchHistoryOpensTheFirstVersionsDatabase() {
        // The table is created by hand at schema version 1 under the database name the stopwatch
        // uses, and the history must still open, empty.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("MyDBName.db"), null);
        old.execSQL("create table stop_watch (id integer primary key, hr text,min text,sec text, mil text)");
        old.setVersion(1);
        old.close();

        open(HomeActivity.SCREEN_STOPWATCH);
        assertTrue(openHistory().getListView().getAdapter().isEmpty());
    }
}
