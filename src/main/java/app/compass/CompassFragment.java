/*
 * Shows a compass heading and the device's coordinates. Accelerometer and magnetometer events feed
 * onSensorChanged. It low-pass filters both vectors, derives the azimuth from SensorManager's
 * rotation matrix and rotates compassImage. Fused location fixes reach locationCallback, which
 * writes hemisphere and degrees-minutes-seconds text. onViewCreated must run before the lifecycle
 * methods use the sensor manager, location client, request and views it sets up. registerSensors
 * starts the sensors and, once the settings check passes, location; onPause, onStop and onDestroy
 * release them.
 */
package app.compass;

import android.Manifest;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.R;

import app.settings.AppUtils;
import app.theme.ThemeActivity;
import app.theme.ThemeFragment;

import androidx.core.content.ContextCompat;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Objects;

public class CompassFragment extends ThemeFragment implements SensorEventListener {

    public SensorManager sensorManager;

    /**
     * Heading in whole degrees, 0 to 359 after normalisation. previousAzimuth holds the angle the
     * image was last rotated to, so the next animation starts there.
     */
    public int azimuth;
    public int previousAzimuth;

    public ImageView compassImage;

    public TextView compassText;

    public TextView compassNotFoundText;
    public LocationRequest locationRequest;
    public FusedLocationProviderClient locationClient;

    public LocationCallback locationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {

            if (locationResult == null) {
                return;
            }

            List<Location> locations = locationResult.getLocations();

            if (locations.size() > 0) {
                // The fused provider lists locations oldest first, so the last entry is the newest
                // fix.
                Location location = locations.get(locations.size() - 1);
                if (location != null) {
                    // Shows two lines, the hemisphere label above the DMS of the absolute value.
                    // For example, latitude -12.5 gives "SL" and 12°30'0".
                    latitudeText.setText(MessageFormat
                            .format("{0}\n{1}",
                                    hemisphereLabel(location.getLatitude(), true),
                                    formatDms(location.getLatitude())));
                    longitudeText.setText(MessageFormat
                            .format("{0}\n{1}",
                                    hemisphereLabel(location.getLongitude(), false),
                                    formatDms(location.getLongitude())));
                }
            }
        }
    };
    public TextView latitudeText;
    public TextView longitudeText;

    public final String formatDms(double value) {

        StringBuilder sb = new StringBuilder();
        // FORMAT_SECONDS yields "deg:min:sec" with fractional seconds; for example, 12.5 gives
        // "12:30:0". The sign is dropped here and shown through hemisphereLabel.
        String decimal = Location.convert(Math.abs(value), Location.FORMAT_SECONDS);
        String[] parts = decimal.split(":");

        sb.append(parts[0]).append("°")
                .append(parts[1]).append("'");

        NumberFormat format = NumberFormat.getInstance();

        try {
            // Seconds are parsed with the default-locale NumberFormat, and the int cast truncates
            // them, so 7.9 becomes 7.
            Number number = format.parse(parts[2]);
            Objects.requireNonNull(number);
            sb.append((int) number.doubleValue()).append("\"");
        }catch (ParseException e){
            // On a parse failure the seconds and closing quote are left off, and degrees and
            // minutes are still returned.
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static CompassFragment newInstance() {
        CompassFragment fragment = new CompassFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both sources are released here. onResume restores them through registerSensors.
        stopLocationUpdates();
        unregisterSensors();
    }

    /**
     * onResume and onStart both call registerSensors, and each call re-runs the location settings check.
     */
    @Override
    public void onResume() {
        super.onResume();

        registerSensors();
    }

    @Override
    public void onStart() {
        // Runs before super.onStart, so the settings check and sensor registration begin before
        // the fragment is marked started.
        registerSensors();
        super.onStart();
    }

    /**
     * Only the sensors are detached here; location updates keep running until onPause or onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();

        unregisterSensors();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // activity is the ThemeActivity field set in ThemeFragment.onCreate, which runs before
        // onViewCreated.
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        compassImage = view.findViewById(R.id.compass_id);
        compassText = view.findViewById(R.id.tv_compass);
        compassNotFoundText = view.findViewById(R.id.tv_compass_not_found);

        locationClient = LocationServices.getFusedLocationProviderClient(activity);

        // Must exist before registerSensors, because checkLocationSettings builds its request from
        // it.
        locationRequest = new LocationRequest();

        // high accuracy priority
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Fixes are requested every 1000 ms and accepted as often as every 500 ms.
        locationRequest.setFastestInterval(500);
        locationRequest.setInterval(1000);

        latitudeText = view.findViewById(R.id.tv_lat);
        longitudeText = view.findViewById(R.id.tv_lng);

        ImageView background = view.findViewById(R.id.bg_compass);
        // Tints with the static colour that ThemeActivity.onCreate chose from the saved theme.
        background.getBackground().setColorFilter(ThemeActivity.primaryColorLight, PorterDuff.Mode.SRC_ATOP);
    }

    public final void rotateCompassImage() {
        if (compassImage == null) {
            return;
        }

        // The angles are negated so the dial turns opposite to the heading. 0.5/0.5 relative to
        // self pivots on the image centre.
        Animation animation = new RotateAnimation(
                -previousAzimuth,
                -azimuth,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );
        previousAzimuth = azimuth;
        animation.setDuration(500);
        animation.setRepeatCount(0);
        // Fill-after keeps the image at the end angle instead of snapping back to 0.
        animation.setFillAfter(true);

        compassImage.startAnimation(animation);
    }

    public final String hemisphereLabel(double value, boolean latitude) {

        String hemisphere;

        if (latitude) {
            // Zero counts as N or E, and "L" is appended, so longitude -3.7 gives "WL".
            hemisphere = (value < 0) ? "S" : "N";
        } else {
            hemisphere = (value < 0) ? "W" : "E";
        }
        return hemisphere + "L";
    }

    public final void showSensorUnavailable() {
        compassNotFoundText.setVisibility(View.VISIBLE);
        // INVISIBLE, not GONE, keeps the heading text's layout space.
        compassText.setVisibility(View.INVISIBLE);
    }

    /**
     * Location updates start only after the settings check succeeds. A resolvable failure asks the
     * user to change settings with request code 3004, once while the app runs; any other failure
     * is dropped and updates never start.
     */
    public final void checkLocationSettings() {

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build());

        // Listeners bound to the activity run on the main thread and are dropped when the activity
        // stops.
        task.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                startLocationUpdates();
            }
        });

        task.addOnFailureListener(activity, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ResolvableApiException && !AppUtils.locationPromptShown) {
                    try {
                        // The flag is set before starting, so a SendIntentException still counts
                        // as the one prompt.
                        AppUtils.locationPromptShown = true;
                        ((ResolvableApiException) e).startResolutionForResult(activity, 3004);
                    } catch (IntentSender.SendIntentException ignored) {
                    }
                }
            }
        });
    }

    public void registerSensors() {

        // Runs on every call, even when no sensors are available. Without both sensors,
        // showSensorUnavailable is shown and onSensorChanged never runs.
        checkLocationSettings();
        //register to sensor
        if (sensorManager == null) {
            showSensorUnavailable();
            return;
        }

        Sensor accelerometer = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        if (accelerometer != null && magnetometer != null) {
            sensorManager.registerListener(
                    this,
                    accelerometer,
                    SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(
                    this,
                    magnetometer,
                    SensorManager.SENSOR_DELAY_GAME);
        } else {
            showSensorUnavailable();
        }
    }

    public void startLocationUpdates() {

        try {

            if (locationCallback != null) {

                // Returns without requesting updates when neither fine nor coarse location is
                // granted. A SecurityException from a permission revoked in between is swallowed.
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }

                // With a null Looper, callbacks go to the calling thread's looper, which is the
                // main thread when called from the settings success listener.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            }

        } catch (SecurityException ignore) {

        }
    }


    public final void unregisterSensors() {
        if (sensorManager != null) {
            // Removes this listener from every sensor at once.
            sensorManager.unregisterListener(this);
        }
    }

    public void stopLocationUpdates() {
        if (locationCallback != null && locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopLocationUpdates();
    }

    /**
     * Filter state that persists across events and starts at zero. Both arrays feed
     * getRotationMatrix together.
     */
    public float[] accelerometerValues = new float[3];
    public float[] magnetometerValues = new float[3];

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        // Locking on the fragment guards the shared filter arrays and the azimuth fields.
        synchronized (this) {
            // Each sample contributes 3%. From zero, a steady z reading of 9.8 gives 0.294 after
            // one event and 9.8·(1−0.97ⁿ) after n events.
            final float alpha = 0.97f;
            // Isolate the force of gravity with the low-pass filter.
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelerometerValues[0] = alpha * accelerometerValues[0] + (1 - alpha) * sensorEvent.values[0];
                accelerometerValues[1] = alpha * accelerometerValues[1] + (1 - alpha) * sensorEvent.values[1];
                accelerometerValues[2] = alpha * accelerometerValues[2] + (1 - alpha) * sensorEvent.values[2];
            }

            if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magnetometerValues[0] = alpha * magnetometerValues[0] + (1 - alpha) * sensorEvent.values[0];
                magnetometerValues[1] = alpha * magnetometerValues[1] + (1 - alpha) * sensorEvent.values[1];
                magnetometerValues[2] = alpha * magnetometerValues[2] + (1 - alpha) * sensorEvent.values[2];
            }

            float R[] = new float[9];
            float I[] = new float[9];
            // Returns false for unusable input, such as filtered gravity still near zero, and then
            // no heading is updated.
            boolean success = SensorManager.getRotationMatrix(R, I, accelerometerValues, magnetometerValues);

            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                // orientation[0] is in radians from −π to π. The int cast truncates and
                // (x+360)%360 maps into 0..359, so −90.7 becomes −90 and then 270.
                azimuth = (int) Math.toDegrees(orientation[0]);
                azimuth = (azimuth + 360) % 360;

                Animation anim = new RotateAnimation(-previousAzimuth, -azimuth, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                previousAzimuth = azimuth;
                anim.setDuration(500);
                anim.setRepeatCount(0);
                anim.setFillAfter(true);
                compassImage.startAnimation(anim);
                // previousAzimuth was just set to azimuth, so this shows the new heading.
                compassText.setText(previousAzimuth + "°");
                rotateCompassImage();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_compass, container, false);
    }
}
