/*
 * Drives a live speedometer screen that turns fused-location fixes into speed, distance, average
 * and top-speed readouts on three gauges and a digital text view. onViewCreated builds the warning
 * dialog, binds views and sets up the spinners and location request. onResume checks the location
 * settings and, on success, subscribes locationCallback; onPause and onDestroy unsubscribe it.
 * Fixes arrive continuously, but readings change only while the tracking flag is set, which the
 * play button, startTracking and the speed-limit dialog control. The unit spinner picks the
 * conversion in the callback, and the vehicle spinner picks the gauge scale.
 */
package app.speedometer.fragment;

import android.Manifest;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.github.anastr.speedviewlib.PointerSpeedometer;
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
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.R;
import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.ui.HomeActivity;

import app.theme.ThemeActivity;
import app.theme.ThemeFragment;
import app.settings.AppUtils;
import app.model.VehicleItem;
import app.holder.UnitViewHolder;
import app.holder.VehicleDropdownViewHolder;
import app.holder.VehicleSelectedViewHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpeedometerFragment2 extends ThemeFragment implements View.OnClickListener,
        TextToSpeech.OnInitListener
{

    private static String logTag = "SpeedoMeterFragLightOrange";

    /**
     * Digital readout; holds the same rounded speed the gauges are set to.
     */
    private TextView speedText;
    private TextView unitText;
    private PointerSpeedometer pointerSpeedometer;
    private RaySpeedometer raySpeedometer, raySpeedometerTwo;
    private TextView distanceText;
    private TextView speedLimitText;
    private TextView avgSpeedText, maxSpeedText;
    private Spinner unitSpinner;
    private Spinner vehicleSpinner;
    private ImageView bellImage;
    private TextToSpeech textToSpeech;
    private FusedLocationProviderClient locationClient;
    private LocationRequest locationRequest;
    private Location lastLocation;
    /**
     * Gate read by locationCallback: fixes still update lastLocation when false, but no readings,
     * samples or distance change.
     */
    private boolean tracking = false;
    /**
     * Per-session list of converted speeds, one per tracked fix, averaged by updateAverageSpeed;
     * replaced with a new list on each start and stop.
     */
    private List<Double> speedSamples;
    /**
     * Re-entry guard for updateAverageSpeed; set only around the summing loop.
     */
    private boolean computingAverage = false;
    private TextView playButton;
    /**
     * True when the play button opened the speed-limit dialog because no limit was set yet, so a
     * successful Set goes straight on to startTracking; cleared when the dialog is opened from the
     * limit panel instead.
     */
    private boolean speedLimitPending = false;
    /**
     * Shared by the location and speed-limit dialogs; each show replaces the reference, and the
     * button handlers dismiss whichever was shown last.
     */
    private AlertDialog currentDialog;
    /**
     * Built once in setupWarningDialog; its isShowing state stops the callback from re-triggering
     * the alarm while it is open.
     */
    private AlertDialog warningDialog;

    private AlertDialog.Builder warningDialogBuilder;
    /**
     * Recreated for each alarm; the previous instance is released first so only one player is held
     * at a time.
     */
    private MediaPlayer alarmPlayer;

    /**
     * Highest converted speed seen; neither startTracking nor the stop branch resets it, so it
     * carries across sessions of this fragment.
     */
    private double maxSpeed = 0;

    /**
     * Rescales all three gauges for the vehicle spinner position; positions outside 0 to 3 leave
     * the current scale untouched.
     */
    private void setSpeedometerTicks(int selectedIndex) {

        pointerSpeedometer.setMinSpeed(0);
        raySpeedometer.setMinSpeed(0);
        raySpeedometerTwo.setMinSpeed(0);

        // Each scale has 12 ticks at i*max/11 rounded down, e.g. for 270: 270/11 = 24.5, so ticks
        // run 0, 24, 49, 73 and end at 270.
        if (selectedIndex == 0) {
            pointerSpeedometer.setMaxSpeed(270);
            raySpeedometer.setMaxSpeed(270);
            raySpeedometerTwo.setMaxSpeed(270);
            pointerSpeedometer.setTicks(0f, 24f, 49f, 73f, 98f, 122f, 147f, 171f, 196f,
                    220f, 245f, 270f);
            raySpeedometer.setTicks(0f, 24f, 49f, 73f, 98f, 122f, 147f, 171f, 196f, 220f,
                    245f, 270f);
            raySpeedometerTwo.setTicks(0f, 24f, 49f, 73f, 98f, 122f, 147f, 171f, 196f,
                    220f, 245f, 270f);
        } else if (selectedIndex == 1) {
            pointerSpeedometer.setMaxSpeed(180);
            raySpeedometer.setMaxSpeed(180);
            raySpeedometerTwo.setMaxSpeed(180);
            pointerSpeedometer.setTicks(0f, 16f, 32f, 49f, 65f, 81f, 98f, 114f, 130f,
                    147f, 163f, 180f);
            raySpeedometer.setTicks(0f, 16f, 32f, 49f, 65f, 81f, 98f, 114f, 130f, 147f,
                    163f, 180f);
            raySpeedometerTwo.setTicks(0f, 16f, 32f, 49f, 65f, 81f, 98f, 114f, 130f, 147f,
                    163f, 180f);
        } else if (selectedIndex == 2) {
            pointerSpeedometer.setMaxSpeed(360);
            raySpeedometer.setMaxSpeed(360);
            raySpeedometerTwo.setMaxSpeed(360);
            pointerSpeedometer.setTicks(0f, 32f, 65f, 98f, 130f, 163f, 196f, 229f, 261f,
                    294f, 327f, 360f);
            raySpeedometer.setTicks(0f, 32f, 65f, 98f, 130f, 163f, 196f, 229f, 261f, 294f,
                    327f, 360f);
            raySpeedometerTwo.setTicks(0f, 32f, 65f, 98f, 130f, 163f, 196f, 229f, 261f,
                    294f, 327f, 360f);
        } else if (selectedIndex == 3) {
            pointerSpeedometer.setMaxSpeed(90);
            raySpeedometer.setMaxSpeed(90);
            raySpeedometerTwo.setMaxSpeed(90);
            pointerSpeedometer.setTicks(0f, 8f, 16f, 24f, 32f, 40f, 49f, 57f, 65f, 73f, 81f, 90f);
            raySpeedometer.setTicks(0f, 8f, 16f, 24f, 32f, 40f, 49f, 57f, 65f, 73f, 81f, 90f);
            raySpeedometerTwo.setTicks(0f, 8f, 16f, 24f, 32f, 40f, 49f, 57f, 65f, 73f, 81f, 90f);
        }
    }

    private void showLocationDialog() {

        // The prompt only points the user to the system location settings; it does not start
        // tracking itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.location_dialog_layout_new, null, false);

        Button btnEnableLocation = view.findViewById(R.id.btn_enable_Location);
        btnEnableLocation.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setCancelable(true);

        currentDialog = builder.create();
        currentDialog.show();

        btnEnableLocation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Dismissed before leaving for settings so the dialog is gone when the user
                // returns; errors from opening settings are swallowed.
                currentDialog.dismiss();
                try {
                    AppUtils.openLocationSettings(activity);
                } catch (Exception ignored) {

                }

            }
        });
    }

    /**
     * Edits the limit kept in AppUtils.speedLimit. A tap on Set is rejected with a toast, and
     * the dialog stays open, when the field is blank or the value is not above 0.
     */
    private void showSpeedLimitDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.speed_limit_dialog_layout_new, null, false);

        TextView tv = view.findViewById(R.id.tv);
        // Fields and buttons are tinted with the theme colour at build time, so a theme change
        // shows only on the next build.
        tv.setTextColor(ThemeActivity.primaryColor);

        EditText speedEditText = view.findViewById(R.id.et_speed);
        Button btnSet = view.findViewById(R.id.btn_set);

        speedEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnSet.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);

        // -1 marks "no limit set"; any stored limit is prefilled with the cursor placed after the
        // last digit.
        if (AppUtils.speedLimit != -1) {
            speedEditText.setText(String.valueOf(AppUtils.speedLimit));
            speedEditText.setSelection(speedEditText.length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setView(view);
        builder.setCancelable(true);
        currentDialog = builder.create();
        currentDialog.show();

        btnSet.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view) {

                // Whitespace-only input counts as empty, so "  " gets the prompt toast rather than
                // a parse attempt.
                if (TextUtils.isEmpty(speedEditText.getText().toString().trim())) {
                    AppUtils.showToast(activity, "Please enter speed limit.");
                } else {
                    int limit = AppUtils.parseLimit(speedEditText.getText().toString());
                    // Accepts only values above zero, so 0 and negatives keep the dialog open with
                    // an error toast.
                    if (limit != 0 && limit >= 0) {

                        // The stored limit is compared against the rounded, converted speed in
                        // locationCallback, so it is effectively in whatever unit the spinner
                        // shows.
                        AppUtils.speedLimit = AppUtils.parseLimit(speedEditText.getText().toString());

                        AppUtils.showToast(activity, AppUtils.speedLimit + "");

                        // Shows the text as typed rather than the parsed value.
                        speedLimitText.setText(speedEditText.getText().toString());

                        currentDialog.dismiss();

                        // Only the play-button path continues into a session; editing the limit
                        // from its panel just saves it.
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
     * Starts a session only if a location provider is on; otherwise isLocationEnabled has already
     * shown the prompt and state is left unchanged. It does not subscribe to updates: fixes
     * already flow from the onResume subscription, and this only opens the tracking gate and
     * clears the per-session state.
     */
    private void startTracking() {

        if (isLocationEnabled()) {
            playButton.setTag("Stop");
            playButton.setText("STOP");
            tracking = true;
            // Clearing the previous fix makes the first tracked fix its own anchor, so the first
            // distanceTo adds 0 m instead of the gap since the last session.
            lastLocation = null;
            speedSamples = new ArrayList<>();
            totalDistance = 0.0f;
        }

    }
    
    /**
     * Returns true when either the GPS or the network provider is on; a null LocationManager
     * counts as disabled, and any false result also shows the dialog and a toast.
     */
    private boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean isEnabled = false;

        if (lm != null) {
            isEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        if (!isEnabled) {
            showLocationDialog();
            AppUtils.showToast(activity, "Please enable location first.");
        }

        return isEnabled;
    }

    /**
     * Must run before any fix can arrive, since locationCallback reads warningDialog.isShowing()
     * and would fail on a null dialog.
     */
    private void setupWarningDialog() {
        View warningView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_speed_dialog, null, false);
        Button btnOk = warningView.findViewById(R.id.btn);

        // From API 29 the BlendMode filter is used; older releases fall back to the PorterDuff
        // mode with the same SRC_ATOP effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            btnOk.getBackground().setColorFilter(new BlendModeColorFilter(ThemeActivity.primaryColor, BlendMode.SRC_ATOP));
        } else {
            btnOk.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
        }

        warningDialogBuilder = new AlertDialog.Builder(getActivity());
        warningDialogBuilder.setView(warningView);

        warningDialogBuilder.setCancelable(true);


        warningDialog = warningDialogBuilder.create();
        Log.d(logTag, "warningDialog: " + warningDialog.isShowing());



        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Stopping the alarm here as well as in the 6-second timer lets the user silence
                // it early.
                warningDialog.dismiss();
                if (alarmPlayer != null) alarmPlayer.stop();
            }
        });

    }

    /**
     * Metres accumulated from distanceTo between consecutive fixes; converted only for display.
     */
    private double totalDistance = 0.0;

    private LocationCallback locationCallback = new LocationCallback()
    {
        // Uses only the newest fix of a batch. Location speed is in m/s and is converted per
        // unitIndex, then rounded to a whole number and stored as a double.
        @Override
        public void onLocationResult(LocationResult result) {
            if (result == null) return;
            List<Location> locations = result.getLocations();
            if (locations.size() > 0) {
                Location location = locations.get(locations.size() - 1);
                if (location != null) {
                    // On the first fix after a reset the anchor is the fix itself, so distanceTo
                    // returns 0.
                    if (lastLocation == null) lastLocation = location;
                    if (tracking) {
                        double speed = location.getSpeed();

                        // Distance is added before conversion and always in metres, whichever unit
                        // is shown.
                        totalDistance += lastLocation.distanceTo(location);

                        // Example at 10 m/s: index 0 gives 36 km/h, index 1 gives 22 mph (22.37
                        // rounded), index 2 gives 10 m/s, index 3 gives 19 knots (19.44 rounded);
                        // distance is divided by 1000, 1609.344, 1 or 1852 to match.
                        if (unitIndex == 0) {
                            speed = (int) Math.round(speed * 3.6);
                            distanceText.setText((new DecimalFormat("#.###")).format(totalDistance / 1000) + " ");
                        } else if (unitIndex == 1) {
                            speed = (int) Math.round(speed * 2.23694);
                            distanceText.setText((new DecimalFormat("#.###")).format(totalDistance / 1609.344) + " ");
                        } else if (unitIndex == 2) {
                            speed = (int) Math.round(speed);
                            distanceText.setText((new DecimalFormat("#.###")).format(totalDistance) + " ");
                        } else if (unitIndex == 3) {
                            speed = (int) Math.round(speed * 3.6 * 0.53995680435417);
                            distanceText.setText((new DecimalFormat("#.###")).format(totalDistance / 1852) + " ");
                        }

                        // Speeds that round to 0 turn off tremble and pin the gauges to 0, so a
                        // stationary device does not jitter.
                        if (speed > 0) {
                            pointerSpeedometer.setWithTremble(true);
                            raySpeedometer.setWithTremble(true);
                            raySpeedometerTwo.setWithTremble(true);

                            // The double is turned into a float through its text, e.g. 36.0
                            // becomes "36.0" and then 36f.
                            pointerSpeedometer.setSpeedAt(Float.parseFloat("" + speed));
                            raySpeedometer.setSpeedAt(Float.parseFloat("" + speed));
                            raySpeedometerTwo.setSpeedAt(Float.parseFloat("" + speed));

                            speedText.setText(new DecimalFormat("#.##").format(speed));

                            // Fires when the rounded speed reaches the limit, the bell is
                            // selected, and no warning is already open; while the dialog stays
                            // open further fixes raise no new alarm.
                            if (speed >= AppUtils.speedLimit && bellImage.isSelected() && !warningDialog.isShowing()) {

                                if (alarmPlayer != null) alarmPlayer.release();
                                alarmPlayer = MediaPlayer.create(getActivity(), R.raw.alarm_beeps);

                                if (alarmPlayer != null) {
                                    alarmPlayer.start();
                                    // The alarm is cut after 6000 ms if still playing, even when
                                    // the dialog stays open.
                                    new Handler().postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run() {

                                            if (alarmPlayer != null && alarmPlayer.isPlaying()) {
                                                alarmPlayer.stop();
                                            }

                                        }
                                    }, 6*1000);
                                }


                                warningDialog.show();
                            }
                        } else {
                            pointerSpeedometer.setWithTremble(false);
                            raySpeedometer.setWithTremble(false);
                            raySpeedometerTwo.setWithTremble(false);
                            pointerSpeedometer.setSpeedAt(0);
                            raySpeedometer.setSpeedAt(0);
                            raySpeedometerTwo.setSpeedAt(0);

                            speedText.setText("0");
                        }

                        // Compared after the zero branch, so a rounded 0 never raises the maximum.
                        if (maxSpeed < speed) {
                            maxSpeed = speed;
                            maxSpeedText.setText(new DecimalFormat("#.##").format(maxSpeed));
                        }

                        // Every tracked fix adds one sample, including zeros, so stops pull the
                        // average down.
                        speedSamples.add(speed);
                        updateAverageSpeed();
                    }
                    // Updated whether or not tracking is on, so the next distanceTo measures only
                    // the gap between consecutive fixes.
                    lastLocation = location;
                }
            }
        }
    };

    /**
     * Mean of all samples in the current session, e.g. samples 30, 40, 50 sum to 120 and give 40.
     * It works on a copy of the list, and any exception leaves the previous text in place.
     */
    private void updateAverageSpeed() {
        try {
            if (computingAverage) {
                return;
            }
            computingAverage = true;
            List<Double> clone = new ArrayList<>(speedSamples);
            double sum = 0.0;
            for (double value : clone) {
                sum = sum + value;
            }
            computingAverage = false;

            // Called only after a sample is added, so the copy holds at least one value here.
            double avg = sum / clone.size();
            avgSpeedText.setText(new DecimalFormat("#.##").format(avg));

        } catch (Exception ignored) {

        }
    }


    /**
     * Checked before the first speed-limit prompt; requestLocationUpdates proceeds when either one
     * is granted.
     */
    private String[] locationPermissions = new String[]
            {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };

    private List<VehicleItem> vehicles;
    private List<String> unitLabels;
    /**
     * Conversion index set by the unit spinner and read by locationCallback; 0 to 3 map to km/h,
     * mph, m/s and knots.
     */
    private int unitIndex;
    private LayoutInflater inflater;

    /**
     * Returns a fragment with an empty argument bundle; nothing reads from it in this class.
     */
    public static SpeedometerFragment2 newInstance()
    {
        SpeedometerFragment2 fragment = new SpeedometerFragment2();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Any theme name other than yellow, light_blue or light_green falls through to the
        // light-orange layout.
        switch (activity.themeName) {
            case "yellow": {
                return inflater.inflate(R.layout.frag_speedometer_yellow, container, false);
            }

            case "light_blue": {
                return inflater.inflate(R.layout.frag_speedometer_light_blue, container, false);
            }

            case "light_green": {
                return inflater.inflate(R.layout.frag_speedometer_light_green, container, false);
            }
        }

        return inflater.inflate(R.layout.frag_speedometer_light_orange, container, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unsubscribing again here covers teardown that skips onPause; stopLocationUpdates returns
        // early when the client was never created.
        stopLocationUpdates();

        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The warning dialog is built before any view wiring so it exists by the time a fix can
        // arrive.
        setupWarningDialog();

        LinearLayout llSpeedLimit = view.findViewById(R.id.ll_speed_limit);
        LinearLayout llQuadrant2 = view.findViewById(R.id.lyt_2);
        LinearLayout llQuadrant3 = view.findViewById(R.id.lyt_3);
        LinearLayout llQuadrant4 = view.findViewById(R.id.lyt_4);

        llSpeedLimit.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
        llQuadrant2.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
        llQuadrant3.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
        llQuadrant4.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);

        // bindViews must run first: setupSpinnersAndLocation and the colour calls below use the
        // fields it assigns.
        bindViews(view);
        setupSpinnersAndLocation();

        playButton.setTextColor(ThemeActivity.primaryColor);
        distanceText.setTextColor(ThemeActivity.primaryColor);
        speedLimitText.setTextColor(ThemeActivity.primaryColor);
        avgSpeedText.setTextColor(ThemeActivity.primaryColor);
        maxSpeedText.setTextColor(ThemeActivity.primaryColor);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_bell:

                // Toggles whether speeding raises the alarm; bindViews starts it selected.
                if (bellImage.isSelected()) {
                    bellImage.setSelected(false);
                }
                else {
                    bellImage.setSelected(true);
                }
                break;

            case R.id.iv_play:
            {
                // Taps are ignored while the navigation drawer is open.
                if (HomeActivity.drawerOpened) return;
                // With no limit yet, the first play tap asks for location permission and then the
                // limit; tracking begins from the dialog's Set handler because speedLimitPending
                // is true.
                if (AppUtils.speedLimit == -1) {
                    speedLimitPending = true;
                    Permissions.check(this.getActivity(), locationPermissions, null, null, new PermissionHandler() {
                        @Override
                        public void onGranted() {
                            showSpeedLimitDialog();
                        }
                    });
                } else if (playButton.getTag().equals("Stop")) {
                    // Stopping clears distance, samples and the anchor fix and zeros the gauges,
                    // but leaves the text readouts and maxSpeed as they were.
                    playButton.setTag("Start");
                    playButton.setText("START");
                    pointerSpeedometer.setWithTremble(false);
                    raySpeedometer.setWithTremble(false);
                    raySpeedometerTwo.setWithTremble(false);
                    raySpeedometer.setSpeedAt(0);
                    pointerSpeedometer.setSpeedAt(0);
                    raySpeedometerTwo.setSpeedAt(0);
                    tracking = false;
                    lastLocation = null;
                    speedSamples = new ArrayList<>();
                    totalDistance = 0.0f;
                } else if (playButton.getTag().equals("Start")) {
                    startTracking();
                }
            }
            break;

            case R.id.ll_speed_limit:
            {
                // Opening the dialog from the limit panel must not start a session on Set, so the
                // pending flag is cleared first.
                speedLimitPending = false;
                showSpeedLimitDialog();
            }
            break;
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Speech is set to US English once the engine reports success; nothing else in this
            // class speaks.
            int result = textToSpeech.setLanguage(Locale.US);
            if (result != TextToSpeech.LANG_MISSING_DATA) {
            }
        }
    }

    private void bindViews(View view) {
        speedText = view.findViewById(R.id.tv_speed);
        unitText = view.findViewById(R.id.tv_unit);
        pointerSpeedometer = view.findViewById(R.id.svSpeedometer);
        raySpeedometer = view.findViewById(R.id.raySpeedometer);
        raySpeedometerTwo = view.findViewById(R.id.raySpeedometer1);

        // Only raySpeedometer gets the image needle; the theme picks the image, and themes other
        // than light_green and light_orange use the yellow one.
        ImageIndicator needleIndicator = null;

        if (activity.themeName.equals("light_green")) {

            needleIndicator = new ImageIndicator(activity, R.mipmap.needle_light_green);

        } else if (activity.themeName.equals("light_orange")) {
            needleIndicator = new ImageIndicator(activity, R.mipmap.needle_light_orange);
        } else {
            needleIndicator = new ImageIndicator(activity, R.mipmap.yellow_needle);
        }

        raySpeedometer.setIndicator(needleIndicator);

        distanceText = view.findViewById(R.id.tv_distance);
        speedLimitText = view.findViewById(R.id.tv_speed_limit);
        avgSpeedText = view.findViewById(R.id.tv_avg_speed);
        maxSpeedText = view.findViewById(R.id.tv_max_speed);
        unitSpinner = view.findViewById(R.id.sp_unit);
        vehicleSpinner = view.findViewById(R.id.sp_vehicle);

        view.findViewById(R.id.ll_speed_limit).setOnClickListener(this);

        bellImage = view.findViewById(R.id.iv_bell);
        playButton = view.findViewById(R.id.iv_play);

        // Alarms are on by default each time the view is built.
        bellImage.setSelected(true);

        bellImage.setOnClickListener(this);
        playButton.setOnClickListener(this);

        final TextView tvAnalog = view.findViewById(R.id.tv_analog);
        final TextView tvDigital = view.findViewById(R.id.tv_digital);

        // The analog and digital tabs swap between these pairs: the active tab gets the primary
        // colour with white text, the other the light colour with deep grey. Analog starts active.
        final int whiteColor = ContextCompat.getColor(getContext(), R.color.white);
        final int deepGrayColor = ContextCompat.getColor(getContext(), R.color.deepGray);

        tintBackground(tvAnalog, activity.primaryColor);
        tintBackground(tvDigital, activity.primaryColorLight);

        setTextColorValue(tvAnalog, whiteColor);
        setTextColorValue(tvDigital, deepGrayColor);

        tvAnalog.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tintBackground(tvAnalog, activity.primaryColor);
                tintBackground(tvDigital, activity.primaryColorLight);

                setTextColorValue(tvAnalog, whiteColor);
                setTextColorValue(tvDigital, deepGrayColor);

                // Only the visible container changes; both gauge sets keep receiving updates from
                // locationCallback.
                view.findViewById(R.id.rel_analog).setVisibility(View.VISIBLE);
                view.findViewById(R.id.rel_digital).setVisibility(View.GONE);
            }
        });

        tvDigital.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                tintBackground(tvDigital, activity.primaryColor);
                tintBackground(tvAnalog, activity.primaryColorLight);

                setTextColorValue(tvDigital, whiteColor);
                setTextColorValue(tvAnalog, deepGrayColor);

                view.findViewById(R.id.rel_analog).setVisibility(View.GONE);
                view.findViewById(R.id.rel_digital).setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupSpinnersAndLocation() {
        // This inflater is used by both spinner adapters, so it has to be set before the adapters
        // draw any rows.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        textToSpeech = new TextToSpeech(activity, this);
        speedSamples = new ArrayList<>();
        locationClient = LocationServices.getFusedLocationProviderClient(activity);
        // High-accuracy fixes about once a second, never faster than every 500 ms.
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setFastestInterval(500);
        locationRequest.setInterval(1000);
        // Both lists back the adapters and are indexed by spinner position, so their order sets
        // unitIndex and the tick-scale index.
        vehicles = AppUtils.getTransportModes();
        unitLabels = AppUtils.getSpeedUnits();
        unitSpinner.setAdapter(new UnitAdapter());
        vehicleSpinner.setAdapter(new VehicleAdapter());

        try {
            vehicleSpinner.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
            unitSpinner.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {

        }

        unitSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Updating unitIndex affects only fixes that arrive afterwards; readings already
                // shown keep their old unit, while the unit labels change at once.
                unitIndex = unitSpinner.getSelectedItemPosition();
                unitText.setText(unitLabels.get(unitIndex));
                pointerSpeedometer.setUnit(unitLabels.get(unitIndex));
                raySpeedometer.setUnit(unitLabels.get(unitIndex));
                raySpeedometerTwo.setUnit(unitLabels.get(unitIndex));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        vehicleSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                // The vehicle position is passed straight to setSpeedometerTicks, so list order
                // must match its 0 to 3 scales.
                setSpeedometerTicks(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Spinner rows for speed units. Rows are reused through a view holder kept in each row's tag,
     * and getItem returns null, so selection is read by position.
     */
    private class UnitAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return unitLabels.size();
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
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            UnitViewHolder viewHolder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.unit_simple_spinner_item_new, parent, false);
                viewHolder = new UnitViewHolder(convertView);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (UnitViewHolder) convertView.getTag();
            }

            viewHolder.text.setText(unitLabels.get(position));
            // Open-list rows get the primary colour as background, while the closed spinner shows
            // the label in primary text.
            viewHolder.container.setBackgroundColor(ThemeActivity.primaryColor);

            return convertView;


        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UnitViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.unit_selected_spinner_item, parent, false);
                viewHolder = new UnitViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (UnitViewHolder) convertView.getTag();
            }
            viewHolder.text.setText(unitLabels.get(position));

            viewHolder.text.setTextColor(ThemeActivity.primaryColor);
            return convertView;
        }
    }

    /**
     * Tints the shape behind a tab while keeping its form, using BlendMode from API 29 and
     * PorterDuff below it.
     */
    private void tintBackground(TextView textView, int color)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            textView.getBackground().setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
        } else {
            textView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void setTextColorValue(TextView textView, int color)
    {
        textView.setTextColor(color);
    }

    /**
     * Spinner rows for vehicles; the open list shows icon and name, and the closed spinner shows
     * only the icon.
     */
    private class VehicleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return vehicles.size();
        }

        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            VehicleDropdownViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.vehicle_simple_spinner_item_new, parent, false);
                viewHolder = new VehicleDropdownViewHolder(convertView);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (VehicleDropdownViewHolder) convertView.getTag();
            }

            VehicleItem selectedVehicle = vehicles.get(position);

            viewHolder.icon.setImageResource(selectedVehicle.iconRes);
            viewHolder.name.setText(selectedVehicle.name);

            viewHolder.container.setBackgroundColor(ThemeActivity.primaryColor);

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VehicleSelectedViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.vehicle_selected_spinner_item_new, parent, false);
                viewHolder = new VehicleSelectedViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (VehicleSelectedViewHolder) convertView.getTag();
            }

            VehicleItem selectedVehicle = vehicles.get(position);
            viewHolder.icon.setImageResource(selectedVehicle.iconRes);
            return convertView;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing drops the subscription, so no fixes, distance or samples are recorded while the
        // screen is hidden, even with tracking on.
        stopLocationUpdates();
    }
    @Override
    public void onResume() {
        super.onResume();

        // Each resume re-runs the settings check, and updates resume only through its success
        // listener.
        requestLocationSettings();
    }

    public void requestLocationUpdates() {
        try {
            if (locationCallback == null) {
                return;
            }

            // Skips subscribing when neither fine nor coarse permission is granted; the next
            // resume tries again.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return;
            }

            // A SecurityException from a permission revoked in between is caught and swallowed,
            // leaving no subscription.
            locationClient.requestLocationUpdates(locationRequest, locationCallback, null /* looper */);
        } catch (SecurityException e) {
        }
    }

    public void stopLocationUpdates() {
        // Safe to call before setup or more than once; removing an inactive callback is a no-op
        // for the fused client.
        if (locationCallback == null || locationClient == null) {
            return;
        }
        locationClient.removeLocationUpdates(locationCallback);
    }

    private void requestLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        SettingsClient client = LocationServices.getSettingsClient(activity);
        // The check uses the same request that updates will use, so a success means these settings
        // can be met.
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                requestLocationUpdates();
            }
        });
        task.addOnFailureListener(activity, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only a resolvable failure, and only while the shared prompt flag is unset, opens
                // the system location prompt. The flag is set before launching, so the prompt
                // appears at most once while it stays set; other failures leave updates off.
                if (e instanceof ResolvableApiException && !AppUtils.locationPromptShown) {
                    try {
                        ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                        AppUtils.locationPromptShown = true;
                        resolvableApiException.startResolutionForResult(activity, 3004);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // ignore here
                    }
                }
            }
        });
    }
}
