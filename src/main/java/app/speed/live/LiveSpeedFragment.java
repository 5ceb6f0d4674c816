/*
 * Shows a live speedometer over a camera preview, with a zoom slider, unit and vehicle pickers and
 * a speed-limit dialog. onViewCreated wires the views and calls setupSpinners, which builds the
 * location request and client. onResume then attaches the camera preview and, one second later,
 * checks location settings; success registers locationCallback with the fused client. Each fix's
 * speed is converted into the unit at unitIndex and drives the dial, but only while tracking is
 * true. The play button sets tracking, and the first press has to go through the speed-limit
 * dialog because AppUtils.speedLimit starts at -1.
 */
package app.speed.live;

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

import com.github.anastr.speedviewlib.AwesomeSpeedometer;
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

import app.theme.ThemeActivity;
import app.theme.ThemeFragment;
import app.holder.UnitViewHolder;
import app.holder.VehicleDropdownViewHolder;
import app.holder.VehicleSelectedViewHolder;
import app.model.VehicleItem;
import app.settings.AppUtils;
import app.settings.CameraPreview;

import java.util.List;

/**
 * One onClick serves both the play button and the speed-limit row, and it picks the action from
 * the clicked view's id.
 */
public class LiveSpeedFragment extends ThemeFragment implements View.OnClickListener {

    public LayoutInflater inflater;
    /**
     * Set only by startTracking and cleared by a Stop press. Location fixes keep arriving either
     * way, but the dial moves only while this is true.
     */
    public boolean tracking = false;
    /**
     * True when play was pressed with no limit stored, so that saving the limit in the dialog also
     * starts tracking. Opening the dialog from the speed-limit row clears it, so saving there only
     * stores the value.
     */
    public boolean speedLimitPending = false;

    public LocationRequest locationRequest;
    public FusedLocationProviderClient locationClient;
    public Location lastLocation;
    public Spinner unitSpinner, vehicleSpinner;
    public AwesomeSpeedometer speedometer;
    public TextView playButton;
    public FrameLayout cameraContainer;
    /**
     * Holds the same object as the static camera field, because both are filled from openCamera.
     * releaseCamera nulls both together.
     */
    public Camera previewCamera;
    public Camera.Parameters cameraParams;
    /**
     * Upper bound of the zoom slider, and the largest value passed to setZoom.
     */
    public int maxZoom;
    public LinearLayout settingsLayout;
    public Animation slideAnimation;
    /**
     * Holds whichever dialog, location or speed limit, was created most recently. The dialog's own
     * button dismisses it through this field.
     */
    public AlertDialog dialog;

    /**
     * Both location permissions are requested together when play is pressed before any speed limit
     * is set.
     */
    public String[] permissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    public List<VehicleItem> vehicles;
    public List<String> units;

    /**
     * Position in units, also used by the location callback to pick a conversion: 0 km/h, 1 mi/h,
     * 2 m/s, 3 knots.
     */
    public int unitIndex;
    /**
     * Static, so the opened camera is shared by every instance of this fragment until
     * releaseCamera sets it back to null.
     */
    public static Camera camera;

    /**
     * If Camera.open throws, the exception is swallowed and the method returns whatever the static
     * field already holds. That is null after releaseCamera, so callers must check for null.
     */
    public static Camera openCamera() {

        try {
            camera = Camera.open();

        } catch (Exception e) {
        }
        return camera;
    }

    public static LiveSpeedFragment newInstance() {

        // Passes an empty arguments bundle, because the fragment reads no arguments.
        LiveSpeedFragment fragment = new LiveSpeedFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout here. All lookups and listeners are set up in onViewCreated.
        return inflater.inflate(R.layout.fragment__live_speed_purple, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Host view into which attachCameraPreview puts a fresh CameraPreview on every resume.
        cameraContainer = view.findViewById(R.id.cameraView);


        final ImageView settingsBtn = view.findViewById(R.id.iv_setting2);
        settingsLayout = view.findViewById(R.id.lytSetting);

        ImageView ivSetting = view.findViewById(R.id.iv_1);
        TextView tvSetting = view.findViewById(R.id.tv_1);
        // Colours are read from ThemeActivity's static fields, so these views reflect the theme at
        // the moment the view is created.
        ivSetting.setColorFilter(ThemeActivity.primaryColor);
        tvSetting.setTextColor(ThemeActivity.primaryColor);
        settingsBtn.setColorFilter(ThemeActivity.primaryColor);
        settingsLayout.getBackground().setColorFilter(ThemeActivity.primaryColorLight, PorterDuff.Mode.SRC_ATOP);
        speedometer = view.findViewById(R.id.raySpeedometer);
        unitSpinner = view.findViewById(R.id.sp_unit);
        vehicleSpinner = view.findViewById(R.id.sp_vehicle);

        view.findViewById(R.id.ll_speed_limit).setOnClickListener(this);

        playButton = view.findViewById(R.id.iv_play);
        playButton.setOnClickListener(this);
        playButton.setTextColor(ThemeActivity.primaryColor);
        // Must run after the speedometer and both spinners are found, because its listeners use
        // them. It also creates locationClient and locationRequest, which the delayed settings
        // check in onResume depends on.
        setupSpinners();

        // upAnim shows the settings panel. slideAnimation hides it, both here and after a speed
        // limit is saved.
        final Animation upAnim = AnimationUtils.loadAnimation(activity, R.anim.bottom_to_original);
        slideAnimation = AnimationUtils.loadAnimation(activity, R.anim.original_to_backl);

        view.findViewById(R.id.iv_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When hiding, the panel is set GONE right after the slide-out animation starts,
                // and settingsVisible tracks which branch runs next.
                if (!settingsVisible) {
                    settingsLayout.startAnimation(upAnim);
                    settingsLayout.setVisibility(View.VISIBLE);
                    settingsVisible = true;
                } else {
                    settingsLayout.startAnimation(slideAnimation);
                    settingsVisible = false;
                    settingsLayout.setVisibility(View.GONE);
                }
            }
        });

        // Opens the camera at view creation, before onResume attaches the preview to the same
        // camera.
        initZoomSlider(view);
    }

    /**
     * Opens the camera, sizes the vertical slider to the camera's maximum zoom, and forwards
     * slider changes to the camera parameters.
     */
    public final void initZoomSlider(View view) {
        BoxedVertical boxedVertical = view.findViewById(R.id.boxed_vertical);
        previewCamera = openCamera();
        // With no camera, the slider keeps its default range and gets no listener, so moving it
        // does nothing.
        if (previewCamera == null) {
            return;
        }
        cameraParams = previewCamera.getParameters();
        maxZoom = cameraParams.getMaxZoom();
        // Only a positive maximum is applied. For a maximum of 0 the slider keeps its default
        // range.
        if (maxZoom > 0) {
            boxedVertical.setMax(maxZoom);
        }

        boxedVertical.setOnBoxedPointsChangeListener(new BoxedVertical.OnValuesChangeListener() {
            @Override
            public void onPointsChanged(BoxedVertical boxedPoints, int value) {
                System.out.println(value);
                // Checked on every change. When zoom is unsupported, slider moves are ignored.
                if (cameraParams.isZoomSupported()) {
                    // Only values from 0 to maxZoom reach the camera.
                    if (value <= maxZoom && value >= 0) {
                        try {
                            // Reuses the cameraParams object fetched once in initZoomSlider.
                            // Exceptions, including a null previewCamera after a release, are
                            // swallowed and the previous zoom stays.
                            cameraParams.setZoom(value);
                            previewCamera.setParameters(cameraParams);
                        } catch (Exception e) {
                        }
                    }
                }
            }


            @Override
            public void onStartTrackingTouch(BoxedVertical boxedPoints) {

            }

            @Override
            public void onStopTrackingTouch(BoxedVertical boxedPoints) {

            }

        });

    }

    /**
     * Returns false while the fragment has no activity, so attachCameraPreview then skips the
     * camera entirely.
     */
    public final boolean hasCamera() {
        if (activity != null) {
            return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        }
        return false;
    }

    /**
     * Returns true when either the GPS or the network provider is on. Otherwise it shows the
     * enable-location dialog plus a toast and returns false, which keeps startTracking from
     * switching on.
     */
    public final boolean checkLocationEnabled() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            boolean isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (isGps || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                return true;
            }
        }
        showLocationDialog();
        AppUtils.showToast(activity, "Please enable location first.");
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                // The camera permission result is not waited for: the granted handler is empty and
                // the code below runs straight away.
                Permissions.check(getContext(), Manifest.permission.CAMERA, null,
                        new PermissionHandler() {
                            @Override
                            public void onGranted() {

                            }
                        });
                // -1 means no limit has been stored. The first press asks for location
                // permissions, then shows the limit dialog, and tracking starts from that dialog's
                // Set button.
                if (AppUtils.speedLimit == -1) {
                    speedLimitPending = true;
                    Permissions.check(getContext(), permissions, null, null, new PermissionHandler() {
                        @Override
                        public void onGranted() {
                            showSpeedLimitDialog();
                        }
                    });
                } else {
                    // The button's tag records the state, "Start" or "Stop". Stopping sets the
                    // dial to 0 and clears tracking, while location updates keep arriving and are
                    // ignored.
                    if (playButton.getTag().equals("Stop")) {
                        playButton.setTag("Start");
                        playButton.setText("START");
                        speedometer.setWithTremble(false);
                        speedometer.setSpeedAt(0);

                        tracking = false;
                        lastLocation = null;
                    } else if (playButton.getTag().equals("Start")) {
                        startTracking();
                    }
                }
                break;

            // Opens the limit dialog without starting tracking afterwards.
            case R.id.ll_speed_limit:
                speedLimitPending = false;
                showSpeedLimitDialog();
                break;
        }

    }

    /**
     * Besides filling the spinners, it builds the fused location client and the location request.
     * When no activity is attached it does nothing, and those fields stay null.
     */
    public final void setupSpinners() {

        if (activity != null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            locationClient = LocationServices.getFusedLocationProviderClient(activity);

            locationRequest = new LocationRequest();

            // High-accuracy request; the two values below are in milliseconds.
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            // With these settings the client aims for a fix every second and accepts fixes no
            // faster than every half second.
            locationRequest.setFastestInterval(500);

            locationRequest.setInterval(1000);

            // The order of units must match the unitIndex mapping in locationCallback, or a label
            // and its conversion will disagree.
            vehicles = AppUtils.getTransportModes();
            units = AppUtils.getSpeedUnits();

            unitSpinner.setAdapter(new UnitAdapter());
            vehicleSpinner.setAdapter(new VehicleAdapter());

            try {
                vehicleSpinner.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
                unitSpinner.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
            } catch (Exception ex) {
            }

            unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView adapter, View view, int position,
                                           long arg) {

                    // Read from the spinner rather than the position argument. The new unit
                    // affects only the next fix, so the speed already on the dial is not
                    // reconverted.
                    unitIndex = unitSpinner.getSelectedItemPosition();
                    speedometer.setUnit(units.get(unitIndex));

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            vehicleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView adapter, View view,
                                           int selectedItemPosition, long arg) {
                    // The selected position picks the dial's maximum and tick marks.
                    setVehicleScale(selectedItemPosition);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }

    }

    /**
     * Releases the camera and stops location updates. onStop releases only the camera, so updates keep
     * running through it.
     */
    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
        stopLocationUpdates();
    }

    /**
     * Calling releaseCamera again after onPause is harmless, because it does nothing once
     * previewCamera is null.
     */
    @Override
    public void onStop() {
        super.onStop();
        releaseCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both calls tolerate repeats: a released camera is null, and removing location updates
        // again changes nothing.
        releaseCamera();
        stopLocationUpdates();
    }

    /**
     * Stops the preview and frees the camera. A failing stopPreview is ignored so that release
     * still runs.
     */
    public final void releaseCamera() {

        try {

            if (previewCamera != null) {

                try {
                    previewCamera.stopPreview();

                } catch (Exception exception1) {
                }

                previewCamera.release();
                // Nulling prevents a second release() when more than one lifecycle callback calls
                // this, and keeps openCamera from handing the released camera on.
                previewCamera = null;
                camera = null;
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onResume() {
        // The camera was released in onPause, so it is reopened and the preview rebuilt on every
        // resume.
        super.onResume();

        // onResume already runs on the UI thread, so runOnUiThread runs the preview setup
        // immediately.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                attachCameraPreview();
            }
        });

        // A Handler created without a looper posts to the current thread's looper, here the main
        // thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The location settings check runs 1000 ms after this callback rather than right
                // away, and only if the screen has not been paused since.
                if (isResumed()) requestLocationSettings();
            }
        }, 1000);
    }

    /**
     * Removes any earlier preview view before adding the new one, so the container never holds two
     * previews.
     */
    public final void attachCameraPreview() {
        if (hasCamera()) {

            previewCamera = openCamera();
            if (previewCamera == null) {
                return;
            }
            CameraPreview mPreview = new CameraPreview(activity, previewCamera);

            cameraContainer.removeAllViews();
            cameraContainer.addView(mPreview);
        }
    }

    /**
     * Asks the settings client whether the device meets locationRequest. On success it registers
     * location updates. On a resolvable failure it shows the system prompt, using request code
     * 3004.
     */
    public final void requestLocationSettings() {

        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest
                .Builder()
                .addLocationRequest(locationRequest);

        Task<LocationSettingsResponse> task = LocationServices
                .getSettingsClient(activity)
                .checkLocationSettings(builder.build());

        task.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                startLocationUpdates();
            }
        });
        task.addOnFailureListener(activity, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The prompt is shown at most once while AppUtils.locationPromptShown stays true.
                // The flag is set before the prompt starts, so a failing start also counts.
                if (e instanceof ResolvableApiException && !AppUtils.locationPromptShown) {

                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        AppUtils.locationPromptShown = true;
                        resolvable.startResolutionForResult(activity,
                                3004);

                    } catch (IntentSender.SendIntentException sendEx) {

                    }
                }

            }
        });
    }

    /**
     * Registers locationCallback only if at least one of the two location permissions is granted.
     * Otherwise it, and any SecurityException, returns silently with no updates.
     */
    public void startLocationUpdates() {
        try {

            if (locationCallback != null) {

                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&  ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            }
        } catch (SecurityException sex) {
        }
    }

    /**
     * Created when the field is declared, so it is never null for startLocationUpdates or
     * stopLocationUpdates.
     */
    public LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null)
                return;

            List<Location> locations = locationResult.getLocations();
            if (locations.size() > 0) {
                // A result can carry a batch of fixes. Only the newest, the last in the list, is
                // shown.
                Location location = locations.get(locations.size() - 1);
                if (location != null) {
                    if (lastLocation == null)
                        lastLocation = location;


                    if (tracking) {
                        // Location.getSpeed gives metres per second. At 10 m/s the branches give
                        // 36 km/h, 22 mi/h (22.37 rounded), 10 m/s, and 19 knots (10 × 3.6 × 0.54
                        // = 19.44 rounded).
                        double d = location.getSpeed();
                        double res = d;

                        // An index outside 0 to 3 matches no branch, so the raw, unrounded m/s
                        // value is shown.
                        if (unitIndex == 0) {/* km/h */
                            res = Math.round(d * 3.6);
                            res = (int) res;
                        } else if (unitIndex == 1) {/* mi/h */
                            res = Math.round(d * 2.23694);
                            res = (int) res;

                        } else if (unitIndex == 2) {/* m/s */
                            res = Math.round(d);
                            res = (int) res;
                        } else if (unitIndex == 3) {/* knots */
                            res = Math.round(d * 3.6 * 0.53995680435417);
                            res = (int) res;

                        }
                        // Any positive speed turns the needle tremble on. Zero pins the dial at 0
                        // with tremble off.
                        if (res > 0) {
                            speedometer.setWithTremble(true);
                            speedometer.setSpeedAt(Float.parseFloat(res + ""));
                        } else {
                            speedometer.setWithTremble(false);
                            speedometer.setSpeedAt(0);
                        }
                        // Within this class topSpeed only ever rises, in whatever unit was active
                        // at the time, so values from different units can mix.
                        if (topSpeed < res) {
                            topSpeed = res;
                        }
                    }

                    lastLocation = location;


                }
            }
        }
    };

    /**
     * Resets the minimum to 0, then sets the maximum and twelve ticks spaced about one eleventh of
     * the maximum apart; for example, 270 gives 0, 24, 49 and so on. A position outside 0 to 3
     * keeps the previous maximum and ticks.
     */
    public final void setVehicleScale(int position) {

        speedometer.setMinSpeed(0);

        // Which vehicle each position stands for depends on the order of
        // AppUtils.getTransportModes.
        if (position == 0) {
            speedometer.setMaxSpeed(270f);
            speedometer.setTicks(0f, 24f, 49f, 73f, 98f, 122f, 147f, 171f, 196f, 220f, 245f, 270f);

        } else if (position == 1) {
            speedometer.setMaxSpeed(180f);
            speedometer.setTicks(0f, 16f, 32f, 49f, 65f, 81f, 98f, 114f, 130f, 147f, 163f, 180f);

        } else if (position == 2) {
            speedometer.setMaxSpeed(360f);
            speedometer.setTicks(0f, 32f, 65f, 98f, 130f, 163f, 196f, 229f, 261f, 294f, 327f, 360f);

        } else if (position == 3) {
            speedometer.setMaxSpeed(90f);
            speedometer.setTicks(0f, 8f, 16f, 24f, 32f, 40f, 49f, 57f, 65f, 73f, 81f, 90f);
        }


    }

    /**
     * Builds a cancelable dialog whose button closes it and opens the system location settings.
     * Any exception from opening the settings is swallowed.
     */
    public final void showLocationDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.location_dialog_layout_new, null, false);
        Button button = view.findViewById(R.id.btn_enable_Location);
        button.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setCancelable(true);
        // Kept in the dialog field so that the button's listener, created after show, can dismiss
        // it.
        dialog = builder.create();
        dialog.show();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    AppUtils.openLocationSettings(activity);
                } catch (Exception ex) {

                }

            }
        });
    }

    /**
     * Lets the user enter a speed limit. A valid entry is stored in AppUtils.speedLimit, and
     * tracking starts too when the dialog came from the play button.
     */
    public final void showSpeedLimitDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.speed_limit_dialog_layout_new, null, false);
        TextView textView = view.findViewById(R.id.tv);

        textView.setTextColor(ThemeActivity.primaryColor);

        final EditText editText = view.findViewById(R.id.et_speed);
        Button button = view.findViewById(R.id.btn_set);

        button.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
        int speedLimit = AppUtils.speedLimit;
        // Pre-fills any stored limit and puts the cursor after it. With the -1 sentinel, the field
        // starts empty.
        if (speedLimit != -1) {
            editText.setText(String.valueOf(speedLimit));
            editText.setSelection(editText.length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.show();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blank or all-space input keeps the dialog open with a toast.
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    AppUtils.showToast(activity, "Please enter speed limit.");
                    return;
                } else {
                    int limitValue = AppUtils.parseLimit(editText.getText().toString());
                    // Together the two tests accept only positive values. "60" stores 60, while
                    // "0" or a negative number shows the error toast and keeps the dialog open.
                    if (limitValue != 0 && limitValue >= 0) {
                        AppUtils.speedLimit = AppUtils.parseLimit(editText.getText().toString());
                        AppUtils.showToast(activity, AppUtils.speedLimit + "");
                        dialog.dismiss();
                        // The dialog is reached from the settings panel, so saving also slides the
                        // panel away and marks it hidden.
                        settingsLayout.startAnimation(slideAnimation);
                        settingsVisible = false;
                        settingsLayout.setVisibility(View.GONE);
                        // Set only on the play-button path. This is what turns the first play
                        // press into tracking once a limit exists.
                        if (speedLimitPending) {
                            startTracking();
                        }
                    } else {
                        AppUtils.showToast(activity, "Please enter correct value");
                    }
                }


            }
        });
    }

    /**
     * Highest converted speed seen while tracking, updated in locationCallback.
     */
    public double topSpeed = 0;
    /**
     * Shared by the settings toggle and the speed-limit dialog, which both show or hide
     * settingsLayout.
     */
    public boolean settingsVisible = false;

    /**
     * Only flips the tracking state and the button. It relies on location updates already
     * registered from onResume, and does nothing except show the location prompt when both
     * providers are off.
     */
    public final void startTracking() {
        if (checkLocationEnabled()) {
            playButton.setTag("Stop");
            playButton.setText("STOP");
            tracking = true;
            lastLocation = null;
        }
    }

    public void stopLocationUpdates() {
        // The locationClient check covers a pause before setupSpinners has created the client.
        if (locationCallback != null && locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }


    /**
     * Supplies unit labels by position. getItem returns null, so the listeners work with positions
     * rather than selected items.
     */
    public class UnitAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return units.size();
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
            UnitViewHolder vh;
            // A recycled row already carries its holder in its tag. Only new rows are inflated and
            // tagged.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.unit_selected_spinner_item, parent, false);
                vh = new UnitViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (UnitViewHolder) convertView.getTag();
            }
            vh.text.setText(units.get(position));
            // The closed spinner shows white text, while open dropdown rows take the theme colour
            // as their background.
            vh.text.setTextColor(ContextCompat.getColor(activity, R.color.white));

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            UnitViewHolder vh;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.unit_simple_spinner_item_new, parent, false);
                vh = new UnitViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (UnitViewHolder) convertView.getTag();
            }
            vh.text.setText(units.get(position));
            vh.container.setBackgroundColor(ThemeActivity.primaryColor);
            return convertView;
        }
    }

    /**
     * Supplies vehicle rows by position from vehicles. The closed view and the dropdown rows use
     * different layouts and holder types, so a view recycled through one method must not be read
     * with the other holder.
     */
    public class VehicleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return vehicles.size();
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
            VehicleSelectedViewHolder vh;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.vehicle_simple_spinner_item_new, parent, false);
                vh = new VehicleSelectedViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (VehicleSelectedViewHolder) convertView.getTag();
            }
            // Each vehicle entry supplies both the icon resource and the display name.
            vh.icon.setImageResource(vehicles.get(position).iconRes);
            vh.name.setText(vehicles.get(position).name);
            // The closed spinner hides the arrow and has a transparent background. Rows in the
            // open dropdown get the theme colour instead.
            vh.arrow.setVisibility(View.GONE);
            vh.container.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            VehicleDropdownViewHolder vh;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.vehicle_simple_spinner_item_new2, parent, false);
                vh = new VehicleDropdownViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (VehicleDropdownViewHolder) convertView.getTag();
            }
            // Dropdown rows reuse the same icon and name, but on the theme-coloured background.
            vh.icon.setImageResource(vehicles.get(position).iconRes);
            vh.name.setText(vehicles.get(position).name);
            vh.container.setBackgroundColor(ThemeActivity.primaryColor);

            return convertView;
        }
    }
}
