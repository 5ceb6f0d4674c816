/*
 * Shows a live speed gauge over a camera preview, themed by the activity's theme name, with
 * spinners for the speed unit and the vehicle scale, a zoom slider and a speed limit dialog.
 * Location updates from the fused provider start after a delayed settings check in onResume and
 * stop in onPause and onDestroy; a fix moves the gauge only while speedTracking is true. The play
 * button flips speedTracking through startTracking and its Stop branch, but first asks for a speed
 * limit when none is stored, and speedLimitPending tells the dialog to start tracking once the
 * limit is saved. The camera is opened through a static shared field, previewed inside cameraView
 * and released on pause, stop and destroy.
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

import app.holder.UnitViewHolder;
import app.holder.VehicleDropdownViewHolder;
import app.holder.VehicleSelectedViewHolder;
import app.model.VehicleItem;
import app.settings.AppUtils;
import app.settings.CameraPreview;
import app.theme.ThemeActivity;
import app.theme.ThemeFragment;

import com.github.anastr.speedviewlib.RaySpeedometer;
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

import java.util.List;

/**
 * Acts as the click listener for two views only, the play button and the speed limit row; the
 * settings icon gets its own listener in onViewCreated.
 */
public class LiveSpeedYellowFragment extends ThemeFragment implements View.OnClickListener
{

    public FusedLocationProviderClient locationClient;
    public LocationRequest locationRequest;
    public RaySpeedometer speedometer;
    public Spinner unitSpinner;
    public Spinner vehicleSpinner;
    public TextView playButton;
    public List<VehicleItem> vehicles;
    public List<String> units;
    /**
     * Static, so every instance of this fragment shares it; getCameraSafe writes it and
     * releaseCamera clears it together with camera.
     */
    public static Camera sharedCamera;
    public LayoutInflater inflater;
    public Location lastLocation;
    /**
     * Position chosen in the unit spinner, 0 until a selection arrives; the location callback maps
     * positions 0 to 3 to conversion factors and leaves any other position's speed as raw metres
     * per second.
     */
    public int unitIndex;
    public FrameLayout cameraView;
    public String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Gate for the location callback: fixes keep arriving while it is false, but the gauge is left
     * alone.
     */
    public boolean speedTracking = false;
    /**
     * True when the limit dialog was reached from the play button because no limit existed; the
     * speed limit row clears it so that saving from there does not start tracking.
     */
    public boolean speedLimitPending = false;
    /**
     * Highest converted speed seen while tracking; the location callback raises it, and nothing in
     * this class resets it.
     */
    public double maxSpeed = 0;
    public LinearLayout settingsLayout;
    /**
     * Read once in setupZoomControl and reused by every later zoom change.
     */
    public Camera.Parameters params;
    public int maxZoom;
    /**
     * Holds whichever dialog showLocationDialog or showSpeedLimitDialog created last.
     */
    public AlertDialog dialog;


    /**
     * Attaches an empty Bundle, so the fragment has arguments but reads none of them.
     */
    public static LiveSpeedYellowFragment newInstance()
    {
        LiveSpeedYellowFragment fragment = new LiveSpeedYellowFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Unknown theme names fall through to the yellow layout; each layout is expected to
        // contain every id looked up in onViewCreated.
        switch (activity.themeName)
        {
            case "light_blue":
                return inflater.inflate(R.layout.fragment__live_speed_light_blue, container, false);

            case "light_green":
                return inflater.inflate(R.layout.fragment__live_speed_light_green, container, false);

            case "light_orange":
                return inflater.inflate(R.layout.fragment__live_speed_light_orange, container, false);

            default:
                return inflater.inflate(R.layout.fragment__live_speed_yellow, container, false);

        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        cameraView = view.findViewById(R.id.cameraView);
        ImageView ivSetting2 = view.findViewById(R.id.iv_setting2);
        settingsLayout = view.findViewById(R.id.lytSetting);
        ImageView ivSetting = view.findViewById(R.id.iv_1);
        TextView tvSetting = view.findViewById(R.id.tv_1);


        // Theme colours are read from static fields on ThemeActivity when the view is built, so a
        // later colour change needs a new view.
        ivSetting.setColorFilter(ThemeActivity.primaryColor);
        tvSetting.setTextColor(ThemeActivity.primaryColor);
        ivSetting2.setColorFilter(ThemeActivity.primaryColor);
        settingsLayout.getBackground().setColorFilter(ThemeActivity.primaryColorLight, PorterDuff.Mode.SRC_ATOP);

        speedometer = view.findViewById(R.id.raySpeedometer);

        ImageIndicator needle;
        // light_blue has no needle of its own here and, like any unlisted name, gets the yellow
        // one.
        if (activity.themeName.equals("light_green"))
            needle = new ImageIndicator(activity, R.mipmap.needle_light_green);
        else if (activity.themeName.equals("light_orange"))
            needle = new ImageIndicator(activity, R.mipmap.needle_light_orange);
        else
            needle = new ImageIndicator(activity, R.mipmap.yellow_needle);


        speedometer.setIndicator(needle);


        unitSpinner = view.findViewById(R.id.sp_unit);
        vehicleSpinner = view.findViewById(R.id.sp_vehicle);
        view.findViewById(R.id.ll_speed_limit).setOnClickListener(this);
        playButton = view.findViewById(R.id.iv_play);
        playButton.setOnClickListener(this);
        playButton.setTextColor(ThemeActivity.primaryColor);
        // Besides the spinners, this creates locationClient and locationRequest, which the delayed
        // settings check in onResume and startLocationUpdates use later.
        setupSpinners();

        // Opens the camera to read its zoom range; when none opens, the slider keeps its layout
        // maximum and gets no listener.
        setupZoomControl(view);

        //bottomAnim
        final Animation openAnimation = AnimationUtils.loadAnimation(activity, R.anim.bottom_to_original);
        // Kept as a field because saving a speed limit also closes the settings panel with it.
        backAnimation = AnimationUtils.loadAnimation(activity, R.anim.original_to_backl);


        view.findViewById(R.id.iv_settings).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // settingsVisible is shared with the speed limit dialog, which sets it false when
                // it hides the panel, so the next tap here opens the panel again.
                if (!settingsVisible)
                {
                    settingsLayout.startAnimation(openAnimation);
                    settingsLayout.setVisibility(View.VISIBLE);
                    settingsVisible = true;
                }
                else
                {
                    settingsLayout.startAnimation(backAnimation);
                    settingsVisible = false;
                    settingsLayout.setVisibility(View.GONE);
                }


            }
        });

    }

    public final void setupZoomControl(View view)
    {

        BoxedVertical boxedVertical = view.findViewById(R.id.boxed_vertical);

        camera = getCameraSafe();
        if (camera == null)
        {
            return;
        }
        // Get the maximum zoom level supported by the camera
        params = camera.getParameters();
        maxZoom = params.getMaxZoom();
        // When maxZoom is 0, the slider keeps the range from its layout.
        if (maxZoom > 0)
            boxedVertical.setMax(maxZoom);


        boxedVertical.setOnBoxedPointsChangeListener(new BoxedVertical.OnValuesChangeListener()
        {
            @Override
            public void onStartTrackingTouch(BoxedVertical boxedPoints)
            {

            }

            @Override
            public void onPointsChanged(BoxedVertical boxedPoints, int value)
            {
                System.out.println(value);
                // With maxZoom 0 the slider keeps its layout range, and only a value of 0 passes
                // this check. Any exception from applying the zoom is swallowed, so a failed
                // change leaves the preview at its previous zoom.
                if (params.isZoomSupported() && value <= maxZoom)
                {
                    try
                    {
                        params.setZoom(value);
                        camera.setParameters(params);
                    }
                    catch (Exception e)
                    {

                    }

                }
            }

            @Override
            public void onStopTrackingTouch(BoxedVertical boxedPoints)
            {
            }
        });

    }


    /**
     * Camera.open opens the first back-facing camera and returns null when there is none; if it
     * throws, the exception is dropped and sharedCamera keeps its earlier value, which is null
     * after releaseCamera.
     */
    public static Camera getCameraSafe()
    {
        try
        {
            sharedCamera = Camera.open();
        }
        catch (Exception ignored)
        {

        }
        return sharedCamera;
    }


    /**
     * Instance handle used for preview, zoom and release; setupZoomControl assigns it from
     * getCameraSafe, and startCameraPreview assigns it again.
     */
    public Camera camera;
    public Animation backAnimation;

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d("LiveSpeedFragYellow", "onResume: ");

        // Reopens the camera and preview that onPause released.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d("UI thread", "I am the UI thread");
                startCameraPreview();
            }
        });


        // The settings check runs one second after this method, once the preview start has been
        // queued, unless the screen has been paused by then.
        Handler handler = new Handler();
        final Runnable r = new Runnable()
        {
            public void run()
            {
                if (isResumed()) requestLocationSettings();
            }
        };

        // A Handler built with no arguments binds to the looper of the calling thread, here the
        // main thread that runs onResume.
        handler.postDelayed(r, 1000);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.d("LiveSpeedFragYellow", "onStop: ");
        // releaseCamera does nothing here when onPause has already cleared camera.
        releaseCamera();
    }

    @Override
    public void onPause()
    {
        Log.d("LiveSpeedFragYellow", "onPause: ");
        super.onPause();
        // Both the camera and location updates stop here; onResume restarts them through the preview and
        // the settings check.
        releaseCamera();
        stopLocationUpdates();

    }

    /**
     * Called from onStop, onPause and onDestroy. Clearing camera makes later calls do nothing. A failing
     * stopPreview is ignored so that release still runs.
     */
    public final void releaseCamera()
    {
        try
        {
            if (camera != null)
            {
                try
                {
                    camera.stopPreview();
                }
                catch (Exception ignored)
                {

                }
                camera.release();
                camera = null;
                // sharedCamera is cleared as well, so the next getCameraSafe returns null unless
                // its own open succeeds.
                sharedCamera = null;
            }
        }
        catch (Exception ignored)
        {

        }

    }

    /**
     * Returns false while the fragment has no activity, and startCameraPreview then skips the
     * preview.
     */
    public final boolean hasCameraFeature()
    {
        if (null != activity)
        {
            return activity.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA);
        }
        return false;
    }

    public final void startCameraPreview()
    {
        if (hasCameraFeature())
        {
            // Opens a camera on each resume; when none opens, cameraView keeps whatever it already
            // holds.
            camera = getCameraSafe();
            if (camera == null)
            {
                return;
            }
            CameraPreview mPreview = new CameraPreview(activity, camera);
            // Old children are removed so that repeated resumes leave a single CameraPreview in
            // the frame.
            cameraView.removeAllViews();
            cameraView.addView(mPreview);
        }
    }

    /**
     * Either the GPS or the network provider being on counts as enabled. When both are off, or the
     * service is missing, it shows the location dialog and a toast before returning false, so
     * callers need no message of their own.
     */
    public final boolean isLocationEnabled()
    {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (null != locationManager)
        {
            boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!(gps_enabled || network_enabled))
            {
                showLocationDialog();
                AppUtils.showToast(activity, "Please enable location first.");
                return false;
            }
            return true;
        }
        else
        {
            showLocationDialog();
            AppUtils.showToast(activity, "Please enable location first.");
            return false;
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {

            case R.id.iv_play:

                //camera permission
                Permissions.check(
                        getContext(),
                        Manifest.permission.CAMERA,
                        null,
                        new PermissionHandler()
                        {
                            @Override
                            public void onGranted()
                            {

                            }
                        }
                );


                // -1 means no speed limit has been set yet. Tracking then waits for the limit
                // dialog, which opens from this callback. speedLimitPending makes saving a
                // limit start tracking straight away.
                if (AppUtils.speedLimit == -1)
                {
                    speedLimitPending = true;
                    // Location permissions are asked for first; the limit dialog opens only from
                    // onGranted.
                    Permissions.check(
                            getContext(),
                            permissions,
                            null,
                            null,
                            new PermissionHandler()
                            {
                                @Override
                                public void onGranted()
                                {
                                    showSpeedLimitDialog();
                                }
                            }
                    );
                }
                else
                {
                    // The button's tag records its state, and only the strings Stop and Start are
                    // acted on. Stopping zeroes the gauge and clears lastLocation but leaves
                    // location updates running; fixes then arrive with speedTracking false.
                    if (playButton.getTag().equals("Stop"))
                    {
                        playButton.setTag("Start");
                        playButton.setText("START");
                        speedometer.setWithTremble(false);
                        speedometer.setSpeedAt(0);
                        speedTracking = false;
                        lastLocation = null;
                    }
                    else if (playButton.getTag().equals("Start"))
                    {
                        // startTracking checks that a location provider is on before it flips the
                        // tag.
                        startTracking();
                    }
                }

                break;

            case R.id.ll_speed_limit:
                // Opening the dialog from this row must not start tracking when the limit is
                // saved.
                speedLimitPending = false;
                showSpeedLimitDialog();
                break;
        }
    }

    /**
     * Besides the two spinners, this creates the inflater both adapters use and the location
     * client and request; with a null activity none of these are set.
     */
    public final void setupSpinners()
    {
        if (null != activity)
        {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            locationClient = LocationServices.getFusedLocationProviderClient(activity);
            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setFastestInterval(500);
            // Asks for about one high-accuracy fix per second, but accepts fixes as often as every
            // 500 ms.
            locationRequest.setInterval(1000);

            vehicles = AppUtils.getTransportModes();
            units = AppUtils.getSpeedUnits();

            // Both adapters read vehicles, units and inflater from this fragment, so those are
            // assigned above before the adapters are attached.
            unitSpinner.setAdapter(new SpeedUnitAdapter());
            vehicleSpinner.setAdapter(new VehicleAdapter());

            // Any exception from tinting is dropped, so a failure leaves the spinners untinted and
            // setup goes on.
            try
            {
                vehicleSpinner.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
                unitSpinner.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
            }
            catch (Exception ex)
            {
            }


            unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                {
                    unitIndex = unitSpinner.getSelectedItemPosition();
                    // The gauge label changes at once, and the next fix is converted with the new
                    // index.
                    speedometer.setUnit(units.get(unitIndex));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView)
                {
                }
            });

            vehicleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {

                    // The position picks one of four fixed scales in applyVehicleTicks.
                    applyVehicleTicks(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            });
        }
    }

    /**
     * Checks the device settings against locationRequest, so setupSpinners must have created it
     * first. Success starts the updates; a resolvable failure opens the system prompt at most
     * while AppUtils.locationPromptShown is still false.
     */
    public final void requestLocationSettings()
    {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        LocationSettingsRequest mLocationRequestHighAccuracy = builder.build();
        Task<LocationSettingsResponse> client = LocationServices.getSettingsClient(activity).checkLocationSettings(mLocationRequestHighAccuracy);
        client.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>()
        {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse)
            {
                startLocationUpdates();
            }
        });
        client.addOnFailureListener(activity, new OnFailureListener()
        {
            @Override
            public void onFailure(Exception e)
            {
                // The flag is set before the prompt opens, so later failures while it stays true
                // show nothing and do not start location updates.
                if (e instanceof ResolvableApiException && !AppUtils.locationPromptShown)
                {
                    try
                    {
                        AppUtils.locationPromptShown = true;
                        ((ResolvableApiException) e).startResolutionForResult(activity, 3004);
                    }
                    catch (IntentSender.SendIntentException sendEx)
                    {
                        // Ignore the error.
                    }
                }
            }
        });
    }

    /**
     * When no provider is on, this only shows the location dialog. Tracking relies on updates
     * already running from requestLocationSettings; lastLocation is cleared so the next fix sets
     * it afresh.
     */
    public final void startTracking()
    {
        if (isLocationEnabled())
        {
            playButton.setTag("Stop");
            playButton.setText("STOP");
            speedTracking = true;
            lastLocation = null;
        }
    }

    /**
     * Needs locationCallback and at least one of the two location permissions; without either
     * permission it returns silently, and in this class only the next settings check from onResume
     * tries again. A null looper delivers results on the calling thread's looper, here the main
     * thread from the task listener.
     */
    public void startLocationUpdates()
    {
        try
        {
            if (null != locationCallback)
            {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    return;
                }
                locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            }
        }
        catch (SecurityException ignored)
        {
        }
    }

    /**
     * Both fields are checked, so onPause and onDestroy can call this even when setupSpinners
     * never created the client.
     */
    public void stopLocationUpdates()
    {
        if (null != locationCallback && null != locationClient)
        {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Converts the newest fix of each batch and moves the gauge while speedTracking is true.
     */
    public LocationCallback locationCallback = new LocationCallback()
    {
        @Override
        public void onLocationResult(LocationResult locationResult)
        {
            if (null == locationResult)
            {
                return;
            }
            List<Location> locations = locationResult.getLocations();
            // Only the last location of a batch is used; earlier ones in the same batch are
            // skipped.
            if (locations.size() > 0)
            {
                Location locationCurr = locations.get(locations.size() - 1);
                if (null != locationCurr)
                {
                    // lastLocation ends every call holding this fix, whether or not tracking is
                    // on.
                    if (null == lastLocation)
                    {
                        lastLocation = locationCurr;
                    }
                    if (speedTracking)
                    {
                        // convert m/s into the selected unit
                        double speed = locationCurr.getSpeed();
                        // Location speed is in metres per second. For 10 m/s: index 0 gives
                        // round(36.0) = 36, index 1 gives round(22.37) = 22, index 2 stays 10, and
                        // index 3 gives round(19.44) = 19. Each result is rounded to a whole
                        // number but kept in the double.
                        if (unitIndex == 0)
                        {
                            speed = (int) Math.round(speed * 3.6);
                        }
                        else if (unitIndex == 1)
                        {
                            speed = (int) Math.round(speed * 2.23694);
                        }
                        else if (unitIndex == 2)
                        {
                            speed = (int) Math.round(speed);
                        }
                        else if (unitIndex == 3)
                        {
                            speed = (int) Math.round(speed * 3.6 * 0.53995680435417);
                        }
                        // Zero leaves the needle still at 0 without trembling; any positive value
                        // turns trembling on.
                        if (speed > 0)
                        {
                            speedometer.setWithTremble(true);
                            // The double goes through its string form, so 36.0 becomes the text
                            // 36.0 and then 36f.
                            speedometer.setSpeedAt(Float.parseFloat("" + speed));
                        }
                        else
                        {
                            speedometer.setWithTremble(false);
                            speedometer.setSpeedAt(0);
                        }
                        if (maxSpeed < speed)
                        {
                            maxSpeed = speed;
                        }

                    }
                    lastLocation = locationCurr;
                }
            }
        }
    };


    /**
     * Positions 0 to 3 each set a maximum and twelve ticks at eleven equal steps truncated to
     * whole numbers: for 270, a step is 270/11 ≈ 24.5, so the ticks run 0, 24, 49, 73 up to 270.
     * Any other position keeps the previous maximum and ticks, though the minimum is still reset
     * to 0.
     */
    public final void applyVehicleTicks(int position)
    {
        speedometer.setMinSpeed(0);
        if (position == 0)
        {
            speedometer.setMaxSpeed(270);
            speedometer.setTicks(0f, 24f, 49f, 73f, 98f, 122f, 147f, 171f, 196f, 220f, 245f, 270f);
        }
        else if (position == 1)
        {
            speedometer.setMaxSpeed(180);
            speedometer.setTicks(0f, 16f, 32f, 49f, 65f, 81f, 98f, 114f, 130f, 147f, 163f, 180f);
        }
        else if (position == 2)
        {
            speedometer.setMaxSpeed(360);
            speedometer.setTicks(0f, 32f, 65f, 98f, 130f, 163f, 196f, 229f, 261f, 294f, 327f, 360f);
        }
        else if (position == 3)
        {
            speedometer.setMaxSpeed(90);
            speedometer.setTicks(0f, 8f, 16f, 24f, 32f, 40f, 49f, 57f, 65f, 73f, 81f, 90f);
        }
    }

    /**
     * getItem returns null, so getSelectedItem on the unit spinner gives null; the code here works
     * from positions instead.
     */
    public class SpeedUnitAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return units.size();
        }

        @Override
        public Object getItem(int i)
        {
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        /**
         * Dropdown rows get the primary colour as background; the holder is stored in the row's
         * tag so that recycled rows reuse it.
         */
        @Override
        public View getDropDownView(int position, View view, ViewGroup parent)
        {
            UnitViewHolder holder;
            if (null == view)
            {
                view = inflater.inflate(R.layout.unit_simple_spinner_item_new, parent, false);
                holder = new UnitViewHolder(view);
                view.setTag(holder);
            }
            else
            {
                holder = (UnitViewHolder) view.getTag();
            }
            holder.text.setText(units.get(position));
            holder.container.setBackgroundColor(ThemeActivity.primaryColor);

            return view;
        }

        /**
         * The closed spinner shows the chosen unit in white.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewgroup)
        {
            UnitViewHolder holder;
            if (null == view)
            {
                view = inflater.inflate(R.layout.unit_selected_spinner_item, viewgroup, false);
                holder = new UnitViewHolder(view);
                view.setTag(holder);
            }
            else
            {
                holder = (UnitViewHolder) view.getTag();
            }
            holder.text.setText(units.get(position));
            holder.text.setTextColor(ContextCompat.getColor(activity, R.color.white));
            return view;
        }
    }

    /**
     * Follows the same recycling pattern as SpeedUnitAdapter, drawing each VehicleItem's icon and
     * name.
     */
    public class VehicleAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return vehicles.size();
        }

        @Override
        public Object getItem(int i)
        {
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup parent)
        {
            VehicleDropdownViewHolder holder;
            if (null == view)
            {
                view = inflater.inflate(R.layout.vehicle_simple_spinner_item_new2, parent, false);
                holder = new VehicleDropdownViewHolder(view);
                view.setTag(holder);
            }
            else
            {
                holder = (VehicleDropdownViewHolder) view.getTag();
            }

            holder.icon.setImageResource(vehicles.get(position).iconRes);
            holder.name.setText(vehicles.get(position).name);
            holder.container.setBackgroundColor(ThemeActivity.primaryColor);
            return view;
        }

        /**
         * The closed spinner hides its arrow and uses a transparent background, unlike the themed
         * dropdown rows.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewgroup)
        {
            VehicleSelectedViewHolder holder;
            if (null == view)
            {
                view = inflater.inflate(R.layout.vehicle_simple_spinner_item_new, viewgroup, false);
                holder = new VehicleSelectedViewHolder(view);
                view.setTag(holder);
            }
            else
            {
                holder = (VehicleSelectedViewHolder) view.getTag();
            }
            holder.icon.setImageResource(vehicles.get(position).iconRes);
            holder.name.setText(vehicles.get(position).name);
            holder.arrow.setVisibility(View.GONE);
            holder.container.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
            return view;
        }
    }

    /**
     * Builds a new dialog on each call, so each failed isLocationEnabled check opens another one.
     */
    public final void showLocationDialog()
    {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.location_dialog_layout_new, null, false);
        Button btnEnable = dialogView.findViewById(R.id.btn_enable_Location);
        btnEnable.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(true);
        dialog = alertDialogBuilder.create();
        dialog.show();
        btnEnable.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Dismisses first, then opens location settings through AppUtils; any exception
                // from that is dropped.
                dialog.dismiss();
                try
                {
                    AppUtils.openLocationSettings(activity);
                }
                catch (Exception ignored)
                {
                }
            }
        });
    }

    public final void showSpeedLimitDialog()
    {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.speed_limit_dialog_layout_new, null, false);
        TextView tvPleaseEnter = dialogView.findViewById(R.id.tv);
        tvPleaseEnter.setTextColor(ThemeActivity.primaryColor);
        final EditText editText = dialogView.findViewById(R.id.et_speed);
        Button btnSet = dialogView.findViewById(R.id.btn_set);
        btnSet.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
        // Fills in the stored limit unless it is -1 and puts the cursor after the text.
        if (AppUtils.speedLimit != -1)
        {
            editText.setText(String.valueOf(AppUtils.speedLimit));
            editText.setSelection(editText.length());
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(true);
        dialog = alertDialogBuilder.create();
        dialog.show();
        btnSet.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Blank or spaces-only input only shows a toast and keeps the dialog open.
                if (TextUtils.isEmpty(editText.getText().toString().trim()))
                {
                    AppUtils.showToast(activity, "Please enter speed limit.");
                }
                else
                {
                    int valueee = AppUtils.parseLimit(editText.getText().toString());
                    // Only a parsed value above zero passes; 0 and negative results keep the
                    // dialog open with a toast.
                    if (valueee != 0 && valueee >= 0)
                    {
                        AppUtils.speedLimit = AppUtils.parseLimit(editText.getText().toString());
                        AppUtils.showToast(activity, "" + AppUtils.speedLimit);
                        dialog.dismiss();
                        // Saving closes the settings panel too, even when the dialog was opened
                        // from the play button with the panel already closed.
                        settingsLayout.startAnimation(backAnimation);
                        settingsVisible = false;
                        settingsLayout.setVisibility(View.GONE);
                        // Tracking starts here only on the play-button path, and even then only if
                        // startTracking finds a provider on.
                        if (speedLimitPending)
                        {
                            startTracking();

                        }
                    }
                    else
                    {
                        AppUtils.showToast(activity, "Please enter correct value");
                        return;
                    }

                }
            }
        });
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // releaseCamera does nothing when onPause has already cleared camera; stopLocationUpdates
        // asks the client again to remove the callback.
        releaseCamera();
        stopLocationUpdates();

    }

    /**
     * Whether the settings panel is open; the settings icon toggles it, and saving a speed limit
     * clears it.
     */
    public boolean settingsVisible = false;

}
