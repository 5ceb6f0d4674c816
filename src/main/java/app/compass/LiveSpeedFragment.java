/*
 * Shows a live speed dial laid over a rear camera preview, fed by fused location updates. Each
 * update reaches locationCallback; while isTracking is set, the newest fix's speed is converted to
 * the unit picked in unitSpinner, rounded, drawn on the dial and appended to speedHistory, and
 * maxSpeedRecorded keeps the peak. The play button switches tracking on and off through its
 * "Start"/"Stop" tag, but only once a speed limit has been stored in AppUtils through the limit
 * dialog, and startTracking also needs the GPS or network provider to be on. The camera is opened
 * when the view is created and on resume, and released on pause, stop and destroy; a vertical
 * slider drives its zoom, and the vehicle spinner sets the dial's range and ticks.
 */
package app.compass;

import abak.tr.com.boxedverticalseekbar.BoxedVertical;

import android.Manifest;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.github.anastr.speedviewlib.PointerSpeedometer;
import com.github.anastr.speedviewlib.components.indicators.ImageIndicator;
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
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.R;
import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.ui.HomeActivity;

import app.holder.UnitViewHolder;
import app.holder.VehicleDropdownViewHolder;
import app.holder.VehicleSelectedViewHolder;
import app.model.VehicleItem;
import app.theme.ThemeActivity;
import app.settings.AppUtils;
import app.settings.CameraPreview;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that handles its own play and speed-limit taps through onClick; other listeners are
 * anonymous classes created in onViewCreated and initSpinners.
 */
public class LiveSpeedFragment extends app.theme.ThemeFragment implements View.OnClickListener {
    private static final String TAG = "LiveSpeedFragRed";
    /**
     * Settings panel that the settings icon slides in and out; a confirmed speed limit also hides
     * it.
     */
    public LinearLayout settingsLayout;
    /**
     * Gates whether location fixes move the dial: startTracking sets it and the Stop tap clears
     * it, while updates keep arriving either way.
     */
    boolean isTracking = false;
    private Spinner unitSpinner;
    private Spinner vehicleSpinner;
    private PointerSpeedometer speedometer;
    private FrameLayout cameraContainer;
    private List<VehicleItem> vehicles;
    private List<String> unitNames;
    /**
     * Position chosen in unitSpinner and used as the conversion key; it stays 0 (km/h) until the
     * spinner reports a selection.
     */
    private int unitIndex;
    private LayoutInflater inflater;
    private LocationRequest locationRequest;
    private Location lastLocation;
    private AlertDialog dialog;
    /**
     * Converted speeds of the current run; a new empty list is made on every start and stop.
     */
    private List<Double> speedHistory;
    private TextView playButton;
    private Camera camera;
    /**
     * Cached from the current camera by initZoomControl and startCameraPreview and read by the
     * zoom slider listener.
     */
    private Camera.Parameters parameters;
    private int maxZoom;
    private Animation openAnimation;
    private Animation backAnimation;
    /**
     * Last camera returned by openCamera; static, so it is shared by every instance of this
     * fragment, and releaseCamera clears it.
     */
    private static Camera sharedCamera;

    /**
     * Mirrors whether settingsLayout is visible, so the settings icon knows whether to open or
     * close it.
     */
    private boolean settingsOpen = false;
    /**
     * True when the limit dialog was opened from the play button, so a confirmed limit goes
     * straight into startTracking.
     */
    private boolean speedLimitPending = false;
    /**
     * Highest converted speed seen; only the callback writes it, so starting or stopping does not
     * reset it.
     */
    private double maxSpeedRecorded = 0;
    private String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private FusedLocationProviderClient locationClient;
    /**
     * Receives fixes requested by startLocationUpdates and updates the dial only while isTracking
     * is true.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            if (result == null) {
                return;
            }
            List<Location> list = result.getLocations();
            if (list.size() > 0) {
                // A batch may hold several fixes; the last one is the most recent and is the only
                // one used.
                Location location = list.get(list.size() - 1);
                if (location != null) {
                    if (lastLocation == null) {
                        lastLocation = location;
                    }

                    if (isTracking) {
                        // Location.getSpeed is in metres per second and is 0 when the fix carries
                        // no speed.
                        double speed = location.getSpeed();
                        // The unitIndex order must match the order of AppUtils.getSpeedUnits(): 0
                        // km/h, 1 mph, 2 m/s, 3 knots. Any other index leaves the raw m/s value,
                        // not rounded.
                        if (unitIndex == 0) {
                            //  kmh
                            speed = speed * 3.6;
                            // The int cast keeps a whole number in the double; for example 12.4
                            // m/s times 3.6 is 44.64 km/h, shown as 45.
                            speed = (int) Math.round(speed);

                        } else if (unitIndex == 1) {
                            //  mph
                            speed = speed * 2.23694;
                            // For example 10 m/s times 2.23694 is 22.37 mph, shown as 22.
                            speed = (int) Math.round(speed);

                        } else if (unitIndex == 2) {
                            // m/s
                            speed = (int) Math.round(speed);

                        } else if (unitIndex == 3) {
                            // knots
                            speed = ((speed * 3.6) * (0.53995680435417));
                            // Converts through km/h; 10 m/s is 36 km/h, times 0.53996 is 19.44
                            // knots, shown as 19.
                            speed = (int) Math.round(speed);

                        }

                        // Tremble is turned off at zero so a standing vehicle's needle rests still
                        // at 0.
                        if (speed > 0) {
                            speedometer.setWithTremble(true);
                            // Passes the rounded double through a string to get a float, so 45.0
                            // becomes 45f.
                            speedometer.setSpeedAt(Float.parseFloat("" + speed));

                        } else {
                            speedometer.setWithTremble(false);

                            speedometer.setSpeedAt(0f);
                        }
                        if (maxSpeedRecorded < speed) {
                            maxSpeedRecorded = speed;

                        }


                        // Zero speeds are recorded too, so the list has one entry per tracked fix.
                        speedHistory.add(speed);
                        Log.e(TAG, "onLocationResult: " + speed);
                    }

                    // Replaced by every fix; startTracking and the Stop tap set it back to null.
                    lastLocation = location;
                }
            }
        }
    };

    /**
     * Creates the fragment with an empty arguments Bundle; nothing in this class reads the
     * arguments.
     */
    public static LiveSpeedFragment newInstance() {

        Bundle args = new Bundle();

        LiveSpeedFragment fragment = new LiveSpeedFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Starts fixes only when fine or coarse location is granted, otherwise returns quietly; it is
     * called from the settings check that onResume schedules.
     */
    protected void startLocationUpdates() {

        try {
            if (locationCallback != null) {
                // Note that this can throw a SecurityException if the permission isn't granted
                if (
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // With a null Looper the callback runs on the calling thread's looper, here the
                // main thread where the settings task's listener runs.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            }
        } catch (SecurityException ignored) {
        }
    }

    /**
     * locationClient is made in initSpinners only when activity is non-null, so it is checked
     * before use.
     */
    protected void stopLocationUpdates() {

        if (locationCallback != null && locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }


    @Override
    public void onPause() {
        // Releases the camera and stops fixes while the screen is not in front; onResume opens
        // both again.
        super.onPause();
        Log.e(TAG, "onPause: ");
        releaseCamera();
        stopLocationUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
        // onResume already runs on the main thread, so runOnUiThread runs the preview setup at
        // once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("UI thread", "I am the UI thread");
                startCameraPreview();
            }
        });


        // The settings check and the start of location updates run one second later, on a Handler
        // of the calling thread's looper, if the screen is still resumed then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the screen was paused within that second, no updates are started, because
                // onPause has already stopped them.
                if (isResumed()) requestLocationSettings();
            }
        }, 1000);
    }



    @Override
    public void onStop() {
        // releaseCamera does nothing if onPause has already released the camera.
        super.onStop();
        Log.d(TAG, "onStop: ");
        releaseCamera();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Picks the layout by theme name; any name not listed gets the red layout.
        switch (activity.themeName) {
            case "dark_blue": {
                return inflater.inflate(R.layout.fragment__live_speed_dark_blue, container, false);
            }
            case "dark_green": {
                return inflater.inflate(R.layout.fragment__live_speed_dark_green, container, false);
            }
            case "dark_orange": {
                return inflater.inflate(R.layout.fragment__live_speed_dark_orange, container, false);
            }
            default: {
                return inflater.inflate(R.layout.fragment__live_speed_red, container, false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCamera();
        stopLocationUpdates();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Holds the camera preview view that startCameraPreview replaces on every resume.
        cameraContainer = view.findViewById(R.id.cameraView);
        ImageView ivSetting2 = view.findViewById(R.id.iv_setting2);

        settingsLayout = view.findViewById(R.id.lytSetting);
        ImageView ivSetting = view.findViewById(R.id.iv_1);
        TextView tvSetting = view.findViewById(R.id.tv_1);

        // Icons, text and panel background take the theme colours kept as statics on
        // ThemeActivity.
        ivSetting.setColorFilter(ThemeActivity.primaryColor);
        tvSetting.setTextColor(ThemeActivity.primaryColor);
        ivSetting2.setColorFilter(ThemeActivity.primaryColor);
        settingsLayout.getBackground().setColorFilter(ThemeActivity.primaryColorLight, PorterDuff.Mode.SRC_ATOP);
        speedometer = view.findViewById(R.id.svSpeedometer);
        // Each theme branch sets an ImageIndicator as the dial's needle.
        if (activity.themeName.equals("dark_blue")) {
            ImageIndicator indicator = new ImageIndicator(activity, R.mipmap.needle_dark_blue);
            speedometer.setIndicator(indicator);
        } else if (activity.themeName.equals("dark_green")) {
            ImageIndicator indicator = new ImageIndicator(activity, R.mipmap.needle_dark_blue);
            speedometer.setIndicator(indicator);
        } else {
            ImageIndicator indicator = new ImageIndicator(activity, R.mipmap.needle_dark_blue);
            speedometer.setIndicator(indicator);
        }

        unitSpinner = view.findViewById(R.id.sp_unit);
        vehicleSpinner = view.findViewById(R.id.sp_vehicle);
        // The speed-limit row and the play button both go through this fragment's onClick.
        view.findViewById(R.id.ll_speed_limit).setOnClickListener(this);
        playButton = view.findViewById(R.id.iv_play);
        playButton.setOnClickListener(LiveSpeedFragment.this);
        playButton.setTextColor(ThemeActivity.primaryColor);

        // Creates the location client, the location request and the spinner adapters; onResume
        // runs after this, so requestLocationSettings finds locationRequest set.
        initSpinners();

        openAnimation = AnimationUtils.loadAnimation(activity, R.anim.bottom_to_original);
        backAnimation = AnimationUtils.loadAnimation(activity, R.anim.original_to_backl);
        view.findViewById(R.id.iv_settings).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the animation before the visibility change on opening, and sets GONE
                // right after starting it on closing.
                if (!settingsOpen) {
                    settingsLayout.startAnimation(openAnimation);
                    settingsLayout.setVisibility(View.VISIBLE);
                    settingsOpen = true;
                } else {
                    settingsLayout.startAnimation(backAnimation);
                    settingsOpen = false;
                    settingsLayout.setVisibility(View.GONE);
                }
            }
        });

        // Opens the camera here only to size and wire the zoom slider; the preview itself is set
        // up in startCameraPreview.
        initZoomControl(view);

    }

    /**
     * With no camera the slider gets no listener; with a max zoom of 0 its maximum is left as it
     * is.
     */
    private void initZoomControl(View view) {

        BoxedVertical b = view.findViewById(R.id.boxed_vertical);


        camera = openCamera();
        if (camera == null) return;
        parameters = camera.getParameters();
        maxZoom = parameters.getMaxZoom();
        if (maxZoom > 0) {
            b.setMax(maxZoom);

        }
        b.setOnBoxedPointsChangeListener(new BoxedVertical.OnValuesChangeListener() {
            @Override
            public void onStartTrackingTouch(BoxedVertical v) {

            }

            @Override
            public void onPointsChanged(BoxedVertical v, int value) {
                System.out.println(value);
                // The check against maxZoom keeps values inside the camera's range when the
                // slider's maximum was not set from it.
                if (parameters.isZoomSupported() && value <= maxZoom) {
                    try {
                        parameters.setZoom(value);
                        // Reads the camera and parameters fields at call time, so it follows the
                        // camera most recently opened by startCameraPreview; any exception,
                        // including one from a released or null camera, is swallowed.
                        camera.setParameters(parameters);
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(BoxedVertical v) {

            }

        });
    }

    /**
     * Camera.open() opens the first back-facing camera and returns null when there is none; if it
     * throws, the previous sharedCamera value, possibly null, is returned.
     */
    public static Camera openCamera() {
        try {
            sharedCamera = android.hardware.Camera.open();

        } catch (Exception e) {
            // cannot open camera
        }
        return sharedCamera;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_play: {
                // Asks for the camera permission; its grant callback is empty, and the rest of
                // this case runs without waiting on it.
                Permissions.check(getContext(), Manifest.permission.CAMERA, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                    }
                });
                // Taps are ignored while HomeActivity reports its drawer as open.
                if (HomeActivity.drawerOpened) {
                    return;
                }
                // A limit of -1 means no speed limit has been set yet. The first tap asks for
                // location permissions, then the limit; speedLimitPending makes a confirmed limit
                // start tracking straight away.
                if (AppUtils.speedLimit == -1) {
                    speedLimitPending = true;
                    Permissions.check(getContext(), locationPermissions, null, null,

                            new PermissionHandler() {
                                @Override
                                public void onGranted() {
                                    showSpeedLimitDialog();
                                }
                            });
                } else {

                    // The button's tag holds its state. Stop resets the dial to 0 without tremble
                    // and drops the run's history, while Start goes through startTracking, which
                    // refuses while location is off.
                    if (playButton.getTag().equals("Stop")) {
                        playButton.setTag("Start");
                        playButton.setText("START");
                        speedometer.setWithTremble(false);
                        speedometer.setSpeedAt(0f);
                        isTracking = false;
                        lastLocation = null;
                        speedHistory = new ArrayList<>();
                    } else if (playButton.getTag().equals("Start")) {
                        startTracking();
                    }
                }


                break;
            }
            case R.id.ll_speed_limit: {
                // Opened from the settings row, so saving a limit only stores it and does not
                // start tracking.
                speedLimitPending = false;

                showSpeedLimitDialog();
                break;
            }


        }
    }

    /**
     * If no location provider is on, the dialog and toast from isLocationEnabled are shown and the
     * button stays on START.
     */
    public void startTracking() {
        if (isLocationEnabled()) {
            playButton.setTag("Stop");
            playButton.setText("STOP");
            isTracking = true;

            lastLocation = null;
            speedHistory = new ArrayList<>();
        }
    }

    /**
     * Either the GPS or the network provider is enough; a missing LocationManager counts as
     * disabled.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            return true;
        }
        showLocationDialog();
        AppUtils.showToast(activity, "Please enable location first.");
        return false;
    }

    /**
     * All setup is skipped when activity is null, which leaves locationClient and the adapters
     * unset. The request asks for high accuracy every 1000 ms and accepts fixes as often as every
     * 500 ms.
     */
    private void initSpinners() {
        if (activity != null) {

            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            speedHistory = new ArrayList<>();
            locationClient = LocationServices.getFusedLocationProviderClient(activity);
            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setFastestInterval(500);
            locationRequest.setInterval(1000);
            vehicles = AppUtils.getTransportModes();
            unitNames = AppUtils.getSpeedUnits();
            unitSpinner.setAdapter(new UnitAdapter());
            vehicleSpinner.setAdapter(new VehicleAdapter());
            // A spinner background can be null, so tinting failures are ignored.
            try {
                vehicleSpinner.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
                unitSpinner.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);

            } catch (Exception ignored) {
            }
            unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Also fires for the initial selection, which sets the dial's unit label at
                    // startup.
                    unitIndex = unitSpinner.getSelectedItemPosition();
                    // unitNames order must match the conversion indices used in the location
                    // callback.
                    speedometer.setUnit(unitNames.get(unitIndex));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            vehicleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The vehicle position picks the dial range; see applySpeedometerRange.
                    applySpeedometerRange(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Stops the preview and releases the camera; the outer catch logs anything release itself
     * throws.
     */
    private void releaseCamera() {

        try {
            // A failing stopPreview must not block release; camera is nulled so a second call does
            // nothing, and sharedCamera so that openCamera never hands the released camera on.
            if (camera != null) {
                try {
                    camera.stopPreview();
                } catch (Exception e) {
                    // ignored
                }
                camera.release();
                camera = null;
                sharedCamera = null;
            }
        } catch (Exception exp) {
            Log.d(TAG, "releaseCamera: ignored " + exp.getMessage());
        }

    }

    /**
     * Opens the camera, refreshes parameters and maxZoom for the zoom slider, and swaps any
     * earlier preview in the container for a new CameraPreview bound to this camera.
     */
    private void startCameraPreview() {
        if (hasCamera()) {

            camera = openCamera();

            // openCamera can return null when no back camera is present or opening fails; then the
            // container keeps its previous content.
            if (camera == null) {
                return;
            }

            CameraPreview mPreview = new CameraPreview(activity, camera);
            parameters = camera.getParameters();
            maxZoom = parameters.getMaxZoom();
            cameraContainer.removeAllViews();
            cameraContainer.addView(mPreview);
        }
    }

    /**
     * Reports false when the fragment is not attached, so no camera is opened then.
     */
    private boolean hasCamera() {
        if (activity != null)
            return activity.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA);
        else return false;
    }

    /**
     * Checks that device settings can serve locationRequest; on success location updates start. On
     * a resolvable failure the system dialog is launched with request code 3004, once per process,
     * because the AppUtils flag is set before it is shown. Other failures do nothing.
     */
    private void requestLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build());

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
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        AppUtils.locationPromptShown = true;
                        resolvable.startResolutionForResult(activity, 3004);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }

    /**
     * Builds a fresh limit dialog on every call, pre-filled with the stored limit when one exists
     * and the cursor placed at the end of the text.
     */
    private void showSpeedLimitDialog() {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.speed_limit_dialog_layout_new, null, false);
        TextView tv = dialogView.findViewById(R.id.tv);
        tv.setTextColor(ThemeActivity.primaryColor);

        EditText et = dialogView.findViewById(R.id.et_speed);

        Button btnSet = dialogView.findViewById(R.id.btn_set);
        btnSet.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);

        // -1 means no limit has been stored yet, so the field is left empty.
        if (AppUtils.speedLimit != -1) {
            et.setText(String.valueOf(AppUtils.speedLimit));
            et.setSelection(et.length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setView(dialogView);
        builder.setCancelable(true);
        // The dialog field is shared with showLocationDialog; the Set listener dismisses whichever
        // dialog that field holds when it is tapped.
        dialog = builder.create();
        dialog.show();
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or space-only input is rejected with a toast and the dialog stays open.
                if (TextUtils.isEmpty(et.getText().toString().trim())) {
                    AppUtils.showToast(activity, "Please enter speed limit.");
                } else {
                    int speedLimit = AppUtils.parseLimit(et.getText().toString());
                    // parseLimit results of 0 or below are rejected; anything else is stored and
                    // echoed in a toast, for example 80 shows "80".
                    if (speedLimit == 0 || speedLimit < 0) {
                        AppUtils.showToast(activity, "Please enter correct value");
                    } else {
                        AppUtils.speedLimit = AppUtils.parseLimit(et.getText().toString());
                        AppUtils.showToast(activity, "" + AppUtils.speedLimit);
                        dialog.dismiss();
                        // Closes the settings panel in the same way the settings icon does,
                        // keeping settingsOpen in step.
                        settingsLayout.startAnimation(backAnimation);
                        settingsOpen = false;
                        settingsLayout.setVisibility(View.GONE);

                        // Tracking starts only when the dialog was opened by the play button;
                        // startTracking can still refuse if location is off.
                        if (speedLimitPending) {
                            startTracking();
                        }
                    }
                }
            }
        });

    }

    /**
     * Shown by isLocationEnabled; its button dismisses the dialog and opens the location settings,
     * ignoring any error.
     */
    private void showLocationDialog() {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.location_dialog_layout_new, null, false);
        Button enableLocation = dialogView.findViewById(R.id.btn_enable_Location);
        enableLocation.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setView(dialogView);
        builder.setCancelable(true);
        dialog = builder.create();

        dialog.show();
        enableLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    AppUtils.openLocationSettings(activity);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Spinner adapter over unitNames; getItem returns null because the listener reads positions
     * only.
     */
    private class UnitAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return unitNames.size();

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UnitViewHolder holder;
            // Reuses a recycled row and its holder kept in the view tag, and inflates a new one
            // only when none is given.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.unit_selected_spinner_item, parent, false);
                holder = new UnitViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (UnitViewHolder) convertView.getTag();
            }
            holder.text.setText(unitNames.get(position));
            // The selected unit is drawn in white over the dial, while dropdown rows get the theme
            // colour.
            holder.text.setTextColor(ContextCompat.getColor(activity, R.color.white));
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            UnitViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.unit_simple_spinner_item_new, parent, false);
                holder = new UnitViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (UnitViewHolder) convertView.getTag();
            }
            holder.text.setText(unitNames.get(position));
            holder.container.setBackgroundColor(ThemeActivity.primaryColor);
            return convertView;
        }
    }


    /**
     * Spinner adapter over the vehicles list from AppUtils.getTransportModes; positions are what
     * applySpeedometerRange uses.
     */
    private class VehicleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return vehicles.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            VehicleSelectedViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.vehicle_simple_spinner_item_new, parent, false);
                holder = new VehicleSelectedViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (VehicleSelectedViewHolder) convertView.getTag();
            }
            holder.icon.setImageResource(vehicles.get(position).iconRes);
            holder.name.setText(vehicles.get(position).name);
            // The closed spinner hides the arrow and has a transparent background, while dropdown
            // rows use the theme colour.
            holder.arrow.setVisibility(View.GONE);
            holder.container.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            VehicleDropdownViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.vehicle_simple_spinner_item_new2, parent, false);
                holder = new VehicleDropdownViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (VehicleDropdownViewHolder) convertView.getTag();
            }
            holder.icon.setImageResource(vehicles.get(position).iconRes);
            holder.name.setText(vehicles.get(position).name);
            holder.container.setBackgroundColor(ThemeActivity.primaryColor);
            return convertView;
        }
    }

    /**
     * Sets the dial range for vehicle positions 0 to 3; any other position keeps the previous
     * range. The 12 ticks split the maximum into 11 steps and drop the fractions; for example 270
     * / 11 = 24.55 gives 24, 49, 73 and onward to 270. The range applies in whatever unit is
     * selected.
     */
    private void applySpeedometerRange(int position) {
        speedometer.setMinSpeed(0f);

        if (position == 0) {
            speedometer.setMaxSpeed(270f);

            // With 12 ticks, each tick is max × k / 11 with the fraction dropped; 5 × 24.55 =
            // 122.7 gives 122.
            speedometer.setTicks(0f, 24f, 49f, 73f, 98f, 122f, 147f, 171f, 196f, 220f, 245f, 270f);

        } else if (position == 1) {
            speedometer.setMaxSpeed(180f);
            // 180 / 11 = 16.36, so the ticks are 16, 32, 49, 65 and onward to 180.
            speedometer.setTicks(0f, 16f, 32f, 49f, 65f, 81f, 98f, 114f, 130f, 147f, 163f, 180f);
        } else if (position == 2) {
            speedometer.setMaxSpeed(360f);
            // 360 / 11 = 32.73, so 2 × 32.73 = 65.45 gives 65.
            speedometer.setTicks(0f, 32f, 65f, 98f, 130f, 163f, 196f, 229f, 261f, 294f, 327f, 360f);
        } else if (position == 3) {
            speedometer.setMaxSpeed(90f);
            // 90 / 11 = 8.18, so 6 × 8.18 = 49.09 gives 49.
            speedometer.setTicks(0f, 8f, 16f, 24f, 32f, 40f, 49f, 57f, 65f, 73f, 81f, 90f);
        }
    }

}
