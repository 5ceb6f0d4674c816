/*
 * Shows live GPS speed on an analog gauge pair and a digital readout, and tracks distance, maximum
 * and average speed while a session runs, raising an alarm and warning dialog once speed reaches a
 * set limit. onViewCreated builds the warning dialog, binds the views and, in initSpinners,
 * creates the fused location client and request; onResume checks location settings and, on
 * success, subscribes locationCallback, while onPause and onDestroy unsubscribe it. Each fix goes
 * through locationCallback, which converts speed into the unit picked in the unit spinner and
 * updates the shared session state: running, lastLocation, distance, speeds and maxSpeed. The play
 * button starts or stops a session, first asking for permissions and a speed limit when none is
 * set, and setting the limit then continues into startTracking.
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

import com.github.anastr.speedviewlib.AwesomeSpeedometer;
import com.github.anastr.speedviewlib.RaySpeedometer;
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
import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.ui.HomeActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import app.holder.UnitViewHolder;
import app.holder.VehicleDropdownViewHolder;
import app.holder.VehicleSelectedViewHolder;
import app.model.VehicleItem;
import app.settings.AppUtils;
import app.theme.ThemeActivity;
import app.theme.ThemeFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the speed-limit row, the bell and the play button, which
 * bindViews registers with this instance.
 */
public class SpeedometerFragment3 extends ThemeFragment implements View.OnClickListener {


    /**
     * Arguments are an empty Bundle; the fragment reads none of them.
     */
    public static SpeedometerFragment3 newInstance() {
        SpeedometerFragment3 fragment = new SpeedometerFragment3();
        fragment.setArguments(new Bundle());
        return fragment;
    }


    public TextView speedView, unitView;
    public AwesomeSpeedometer awesomeSpeedometer;
    public RaySpeedometer raySpeedometer;
    public Spinner unitSpinner, vehicleSpinner;
    public List<VehicleItem> vehicles;
    /**
     * Spinner position used by the callback: 0 converts metres per second by 3.6 and metres by
     * 1000, 1 by 2.23694 and 1609.344, 2 leaves both as reported, and 3 uses knots and 1852-metre
     * nautical miles.
     */
    public int unitIndex;
    public LayoutInflater inflater;
    public TextView distanceView, speedLimitView, avgSpeedView, maxSpeedView;
    /**
     * Metres summed from distanceTo between fixes; it is converted to the chosen unit only when
     * shown, and is reset to 0 by startTracking and by the stop branch of onClick.
     */
    public double distance = 0;
    /**
     * Gates all readout updates in the callback; fixes still arrive and refresh lastLocation while
     * it is false.
     */
    public boolean running = false;
    public FusedLocationProviderClient fusedLocationClient;
    public String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public Location lastLocation;
    public LocationRequest locationRequest;
    /**
     * Every converted speed of the current session, zeros included; updateAverageSpeed shows their
     * mean, and the list is replaced with a new one at each start and stop.
     */
    public List<Double> speeds;
    /**
     * Guard that makes updateAverageSpeed return at once if it is entered while a calculation is
     * under way.
     */
    public boolean calculating = false;
    public List<String> units;
    /**
     * Holds whichever of the location dialog and the speed-limit dialog was created last, and
     * their button handlers dismiss through this field.
     */
    public AlertDialog dialog;
    /**
     * True only when the limit dialog was opened from the play button, so a valid limit goes
     * straight on into startTracking; the speed-limit row clears it.
     */
    public boolean speedLimitRequested = false;
    public ImageView bellImage;
    public AlertDialog.Builder warningDialogBuilder;
    public AlertDialog warningDialog;
    public MediaPlayer mediaPlayer;
    public TextView playButton;
    /**
     * Highest converted speed seen, stored in the unit active when it was recorded; startTracking
     * and the stop branch leave it unchanged, so it carries across sessions.
     */
    public double maxSpeed = 0;
    /**
     * Receives batches of fixes from the fused client once requestLocationUpdates has subscribed
     * it.
     */
    public LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }
            List<Location> locationList = locationResult.getLocations();
            // An empty batch is skipped, and so is a null last entry.
            if (locationList.size() > 0) {


                // Use the last reported location
                Location location = locationList.get(locationList.size() - 1);
                if (location != null) {
                    // On the first fix after lastLocation is cleared, it is seeded with the fix
                    // itself, so distanceTo returns 0 and no distance is added for that fix.
                    if (lastLocation == null) {
                        lastLocation = location;
                    }

                    if (running) {
                        double speedValue = location.getSpeed();
                        // Distance is always summed in metres; only the text below is converted,
                        // so switching unit mid-session keeps the total.
                        distance += lastLocation.distanceTo(location);
                        if (unitIndex == 0) {
                            // Example: 12.5 m/s times 3.6 gives 45 km/h; 2500 m accumulated shows
                            // as "2.5 ".
                            speedValue = (int) Math.round(speedValue * 3.6);

                            DecimalFormat df = new DecimalFormat("#.###");
                            distanceView.setText(df.format(distance / 1000) + " ");
                        } else if (unitIndex == 1) {
                            // Example: 10 m/s times 2.23694 is 22.37, rounded to 22; 3218.688 m
                            // shows as "2".
                            speedValue = (int) Math.round(speedValue * 2.23694);

                            DecimalFormat df = new DecimalFormat("#.###");
                            distanceView.setText(df.format(distance / 1609.344) + " ");
                        } else if (unitIndex == 2) {
                            DecimalFormat df = new DecimalFormat("#.###");
                            distanceView.setText(df.format(distance) + " ");

                            // Metres per second are only rounded here, e.g. 4.6 gives 5, and the
                            // distance text shows raw metres.
                            speedValue = (int) Math.round(speedValue);
                        } else if (unitIndex == 3) {
                            // Example: 10 m/s times 3.6 is 36 km/h, times 0.54 is about 19.4,
                            // rounded to 19; 3704 m shows as "2".
                            speedValue = (int) Math.round(speedValue * 3.6 * 0.53995680435417);

                            DecimalFormat df = new DecimalFormat("#.###");
                            distanceView.setText(df.format(distance / 1852) + " ");
                        }

                        // Speed is already rounded to a whole number, so any reading under half a
                        // unit lands in the zero branch and stills the needle tremble.
                        if (speedValue > 0) {
                            awesomeSpeedometer.setWithTremble(true);
                            raySpeedometer.setWithTremble(true);


                            // The gauge clamps to the range set by setVehicleTicks, while the text
                            // view shows the full value.
                            awesomeSpeedometer.setSpeedAt(Float.parseFloat(speedValue + ""));
                            raySpeedometer.setSpeedAt(Float.parseFloat(speedValue + ""));
                            speedView.setText(new DecimalFormat("#.##").format(speedValue));

                            // The limit is compared in the current unit, because speedValue is
                            // already converted. The isShowing() check stops the alarm restarting
                            // on every fix while the warning is up. warningDialog must exist
                            // before the first fix, which onViewCreated arranges.
                            if (speedValue >= AppUtils.speedLimit && bellImage.isSelected() && !(warningDialog.isShowing())) {
                                // Any previous player is released before a new one is created, so
                                // only one alarm player is held at a time.
                                if (mediaPlayer != null) mediaPlayer.release();
                                mediaPlayer = MediaPlayer.create(SpeedometerFragment3.this.getContext(), R.raw.alarm_beeps);

                                if (mediaPlayer != null) {
                                    mediaPlayer.start();
                                    // Stops the alarm after 6 seconds if it is still playing; the
                                    // dialog button can stop it sooner.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mediaPlayer != null && mediaPlayer.isPlaying())
                                                mediaPlayer.stop();
                                        }
                                    }, 6000);

                                }
                                warningDialog.show();
                            }
                        } else {
                            // Zero speed resets both gauges and the text to 0 without tremble.
                            awesomeSpeedometer.setWithTremble(false);
                            raySpeedometer.setWithTremble(false);
                            awesomeSpeedometer.setSpeedAt(Float.parseFloat(0 + ""));
                            raySpeedometer.setSpeedAt(Float.parseFloat(0 + ""));
                            speedView.setText(0 + "");
                        }


                        // Compared in the current unit, e.g. a max of 50 stays until a fix
                        // converts above 50.
                        if (maxSpeed < speedValue) {
                            maxSpeed = speedValue;
                            maxSpeedView.setText(new DecimalFormat("#.##").format(maxSpeed));
                        }

                        // Each fix adds one sample, so the average is per fix rather than per time
                        // or distance; samples 0, 30 and 60 give 30.
                        speeds.add(speedValue);
                        updateAverageSpeed();
                    }

                    // Every fix becomes the start point for the next distanceTo, whether or not a
                    // session is running.
                    lastLocation = location;


                }
            }
        }
    };

    /**
     * Returns true if the GPS or the network provider is enabled; otherwise it shows the
     * enable-location dialog and a toast and returns false, which keeps startTracking from
     * starting a session.
     */
    public final boolean checkLocationEnabled() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        if (lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            return (true);
        }

        showLocationDialog();
        AppUtils.showToast(activity, "Please enable location first.");
        return (false);
    }

    /**
     * vehicleIndex is the vehicle spinner position. Indexes 0 to 3 set a 0-270, 0-180, 0-360 or
     * 0-90 scale; any other index leaves the scale as it was. The twelve ticks are multiples of
     * max/11, truncated, e.g. 270/11 ≈ 24.5 gives 24, 49, 73.
     */
    public final void setVehicleTicks(int vehicleIndex) {
        awesomeSpeedometer.setMinSpeed(0);
        raySpeedometer.setMinSpeed(0);

        if (vehicleIndex == 0) {
            awesomeSpeedometer.setMaxSpeed(270);
            raySpeedometer.setMaxSpeed(270);

            awesomeSpeedometer.setTicks(0f, 24f, 49f, 73f, 98f, 122f, 147f, 171f, 196f, 220f, 245f, 270f);
            raySpeedometer.setTicks(0f, 24f, 49f, 73f, 98f, 122f, 147f, 171f, 196f, 220f, 245f, 270f);

        } else if (vehicleIndex == 1) {
            awesomeSpeedometer.setMaxSpeed(180);
            raySpeedometer.setMaxSpeed(180);

            awesomeSpeedometer.setTicks(0f, 16f, 32f, 49f, 65f, 81f, 98f, 114f, 130f, 147f, 163f, 180f);
            raySpeedometer.setTicks(0f, 16f, 32f, 49f, 65f, 81f, 98f, 114f, 130f, 147f, 163f, 180f);

        } else if (vehicleIndex == 2) {
            awesomeSpeedometer.setMaxSpeed(360);
            raySpeedometer.setMaxSpeed(360);

            awesomeSpeedometer.setTicks(0f, 32f, 65f, 98f, 130f, 163f, 196f, 229f, 261f, 294f, 327f, 360f);
            raySpeedometer.setTicks(0f, 32f, 65f, 98f, 130f, 163f, 196f, 229f, 261f, 294f, 327f, 360f);

        } else if (vehicleIndex == 3) {
            awesomeSpeedometer.setMaxSpeed(90);
            raySpeedometer.setMaxSpeed(90);

            awesomeSpeedometer.setTicks(0f, 8f, 16f, 24f, 32f, 40f, 49f, 57f, 65f, 73f, 81f, 90f);
            raySpeedometer.setTicks(0f, 8f, 16f, 24f, 32f, 40f, 49f, 57f, 65f, 73f, 81f, 90f);
        }
    }

    /**
     * The button dismisses the dialog before opening the system location settings through
     * AppUtils; any exception from that call is swallowed, so the dialog closes either way.
     */
    public final void showLocationDialog() {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.location_dialog_layout_new, null, false);
        Button btnEnable = dialogView.findViewById(R.id.btn_enable_Location);
        btnEnable.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.show();
        btnEnable.setOnClickListener(new View.OnClickListener() {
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
     * Lets the user type a limit in the current unit, since the callback compares it with
     * already-converted speed.
     */
    public final void showSpeedLimitDialog() {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.speed_limit_dialog_layout_new, null, false);
        TextView title = dialogView.findViewById(R.id.tv);
        title.setTextColor(ThemeActivity.primaryColor);
        EditText speedEditText = dialogView.findViewById(R.id.et_speed);
        Button btnSet = dialogView.findViewById(R.id.btn_set);
        speedEditText.addTextChangedListener(new TextWatcher() {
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

        // -1 marks an unset limit, the same value onClick checks; any other limit is pre-filled
        // with the cursor at the end.
        if (AppUtils.speedLimit != -1) {
            speedEditText.setText(String.valueOf(AppUtils.speedLimit));
            speedEditText.setSelection(speedEditText.length());
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.show();
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input shows a toast and keeps the dialog open.
                if (TextUtils.isEmpty(speedEditText.getText().toString().trim())) {
                    AppUtils.showToast(activity, "Please enter speed limit.");
                    return;
                }

                // Input that parses to zero or a negative value is rejected; e.g. "80" passes and
                // becomes the new limit.
                if (AppUtils.parseLimit(speedEditText.getText().toString()) == 0 || AppUtils.parseLimit(speedEditText.getText().toString()) < 0) {
                    AppUtils.showToast(activity, "Please enter correct value");
                    return;
                }

                AppUtils.speedLimit = AppUtils.parseLimit(speedEditText.getText().toString());
                AppUtils.showToast(activity, AppUtils.speedLimit + "");
                // The limit view shows the raw typed text, not the parsed value.
                speedLimitView.setText(speedEditText.getText().toString());
                dialog.dismiss();

                if (speedLimitRequested)
                    startTracking();
            }
        });
    }


    /**
     * Subscribes locationCallback only if fine or coarse location is granted, returning silently
     * otherwise; a SecurityException is swallowed, so a failed subscription leaves no readouts
     * updating.
     */
    public void requestLocationUpdates() {
        try {
            if (locationCallback != null) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    return;
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            }
        } catch (SecurityException unlikely) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates are removed here and in onDestroy, so the callback stops receiving fixes on whichever
        // of these calls arrives.
        stopLocationUpdates();
    }

    /**
     * Inflates the layout whose views bindViews later looks up by id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_speedometer_purple, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocationUpdates();
    }

    /**
     * Removes location updates.
     */
    public void stopLocationUpdates() {
        if (locationCallback != null && fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Builds the speed warning dialog once, from onViewCreated, and keeps it in warningDialog so
     * the callback can test isShowing on each fix. Android Q and later tint the button with a
     * BlendModeColorFilter; earlier versions use the PorterDuff overload. The button dismisses the
     * dialog and stops the alarm; the player is released only when the next alarm is created.
     */
    public final void setupWarningDialog() {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.alert_speed_dialog, null, false);
        Button button = dialogView.findViewById(R.id.btn);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BlendModeColorFilter colorFilter = new BlendModeColorFilter(ThemeActivity.primaryColor, BlendMode.SRC_ATOP);
            button.getBackground().setColorFilter(colorFilter);
        } else
            button.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);


        warningDialogBuilder = new AlertDialog.Builder(getContext());
        warningDialogBuilder.setView(dialogView);
        warningDialogBuilder.setCancelable(true);
        warningDialog = warningDialogBuilder.create();
        Log.d("SpeedometerPurple", "warningDialog: " + warningDialog.isShowing());

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.dismiss();
                if (mediaPlayer != null) mediaPlayer.stop();

            }
        });
    }

    /**
     * Settings are checked on every resume; on success updates are requested again, pairing with
     * their removal in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkLocationSettings();
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // The warning dialog is created first so that it exists before any fix can reach the limit
        // check.
        setupWarningDialog();

        LinearLayout speedLimitLL = root.findViewById(R.id.ll_speed_limit);
        LinearLayout item2 = root.findViewById(R.id.lyt_2);
        LinearLayout item3 = root.findViewById(R.id.lyt_3);
        LinearLayout item4 = root.findViewById(R.id.lyt_4);

        speedLimitLL.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
        item2.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
        item3.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
        item4.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);

        // bindViews must run before initSpinners, which sets adapters and listeners on the
        // spinners it finds, and before the colouring below, which uses the views it binds.
        bindViews(root);
        initSpinners();

        playButton.setTextColor(ThemeActivity.primaryColor);
        distanceView.setTextColor(ThemeActivity.primaryColor);
        speedLimitView.setTextColor(ThemeActivity.primaryColor);
        avgSpeedView.setTextColor(ThemeActivity.primaryColor);
        maxSpeedView.setTextColor(ThemeActivity.primaryColor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_speed_limit:
                speedLimitRequested = false;
                showSpeedLimitDialog();
                break;

            case R.id.iv_bell:
                // Flips the bell selection; only while it is selected does reaching the limit play
                // the alarm and show the warning.
                if (bellImage.isSelected()) bellImage.setSelected(false);
                else bellImage.setSelected(true);
                break;

            case R.id.iv_play:

                // Play taps are ignored while the home drawer is open.
                if (HomeActivity.drawerOpened)
                    return;

                // With no limit set, the user is asked for location permissions first, then for a
                // limit; speedLimitRequested makes a valid limit start the session.
                if (AppUtils.speedLimit == -1) {
                    speedLimitRequested = true;
                    Permissions.check(getContext(), locationPermissions, null, null, new PermissionHandler() {

                        @Override
                        public void onGranted() {
                            showSpeedLimitDialog();
                        }
                    });
                } else if (playButton.getTag().equals("Stop")) {
                    playButton.setTag("Start");
                    playButton.setText("START");
                    awesomeSpeedometer.setWithTremble(false);
                    raySpeedometer.setWithTremble(false);
                    raySpeedometer.setSpeedAt(Float.parseFloat(0 + ""));
                    // Stopping zeroes the gauges but leaves the distance, speed, average and max
                    // text showing the last values.
                    awesomeSpeedometer.setSpeedAt(Float.parseFloat(0 + ""));

                    running = false;
                    // Clearing lastLocation makes the next session measure distance from its own
                    // first fix.
                    lastLocation = null;
                    speeds = new ArrayList<>();
                    distance = 0;
                } else if (playButton.getTag().equals("Start")) {
                    startTracking();
                }
                break;
        }
    }

    /**
     * Starts a session only if a location provider is enabled, resetting the start point, samples
     * and distance so the new session counts from its own first fix.
     */
    public final void startTracking() {
        if (checkLocationEnabled()) {
            playButton.setTag("Stop");
            playButton.setText("STOP");

            running = true;
            lastLocation = null;
            speeds = new ArrayList<>();
            distance = 0;
        }
    }

    /**
     * Looks up every view the fragment uses and wires the click handlers. The bell starts
     * selected, so the alarm is on by default, and the analog tab starts highlighted. Each tab
     * handler swaps the tint and text colours of the two tabs and shows its own gauge container
     * while hiding the other.
     */
    public final void bindViews(View rootView) {
        speedView = rootView.findViewById(R.id.tv_speed);
        unitView = rootView.findViewById(R.id.tv_unit);
        awesomeSpeedometer = rootView.findViewById(R.id.svSpeedometer);
        raySpeedometer = rootView.findViewById(R.id.raySpeedometer);
        distanceView = rootView.findViewById(R.id.tv_distance);

        speedLimitView = rootView.findViewById(R.id.tv_speed_limit);
        avgSpeedView = rootView.findViewById(R.id.tv_avg_speed);
        maxSpeedView = rootView.findViewById(R.id.tv_max_speed);
        unitSpinner = rootView.findViewById(R.id.sp_unit);
        vehicleSpinner = rootView.findViewById(R.id.sp_vehicle);
        rootView.findViewById(R.id.ll_speed_limit).setOnClickListener(this);
        bellImage = rootView.findViewById(R.id.iv_bell);
        playButton = rootView.findViewById(R.id.iv_play);
        bellImage.setSelected(true);
        bellImage.setOnClickListener(this);
        playButton.setOnClickListener(this);
        TextView analog = rootView.findViewById(R.id.tv_analog);
        TextView digital = rootView.findViewById(R.id.tv_digital);
        int selectedTextColor = ContextCompat.getColor(getActivity(), R.color.white);
        int unselectedTextColor = ContextCompat.getColor(getActivity(), R.color.deepGray);
        tintSelectedBackground(analog, ThemeActivity.primaryColor);
        tintSelectedBackground(digital, ThemeActivity.primaryColorLight);
        setSelectedTextColor(analog, selectedTextColor);
        setSelectedTextColor(digital, unselectedTextColor);

        analog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tintSelectedBackground(analog, ThemeActivity.primaryColor);
                tintSelectedBackground(digital, ThemeActivity.primaryColorLight);
                setSelectedTextColor(analog, selectedTextColor);
                setSelectedTextColor(digital, unselectedTextColor);

                rootView.findViewById(R.id.rel_analog).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.rel_digital).setVisibility(View.GONE);
            }
        });

        digital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tintSelectedBackground(digital, ThemeActivity.primaryColor);
                tintSelectedBackground(analog, ThemeActivity.primaryColorLight);
                setSelectedTextColor(digital, selectedTextColor);
                setSelectedTextColor(analog, unselectedTextColor);

                rootView.findViewById(R.id.rel_analog).setVisibility(View.GONE);
                rootView.findViewById(R.id.rel_digital).setVisibility(View.VISIBLE);
            }
        });

        distanceView.setTextColor(ThemeActivity.primaryColor);
        speedLimitView.setTextColor(ThemeActivity.primaryColor);
        avgSpeedView.setTextColor(ThemeActivity.primaryColor);
        maxSpeedView.setTextColor(ThemeActivity.primaryColor);
    }

    /**
     * Besides the spinners, creates the speed list, the fused client and a high-accuracy request
     * for fixes every second, or every half second at the fastest, which checkLocationSettings and
     * requestLocationUpdates read later.
     */
    public final void initSpinners() {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        speeds = new ArrayList<>();

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);

        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setFastestInterval(500);
        locationRequest.setInterval(1000);

        vehicles = AppUtils.getTransportModes();
        units = AppUtils.getSpeedUnits();
        unitSpinner.setAdapter(new UnitAdapter());
        vehicleSpinner.setAdapter(new VehicleAdapter());

        // Failures while tinting the spinner backgrounds are ignored, so the spinners still work
        // without the theme colour.
        try {
            vehicleSpinner.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
            unitSpinner.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
        } catch (Exception ignore) {
        }


        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // unitIndex is read from the spinner, and the same label is applied to the unit
                // text and to both gauges.
                unitIndex = unitSpinner.getSelectedItemPosition();

                unitView.setText(units.get(unitIndex));
                awesomeSpeedometer.setUnit(units.get(unitIndex));
                raySpeedometer.setUnit(units.get(unitIndex));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        vehicleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The vehicle position selects the gauge range; positions beyond 3 keep the
                // current range.
                setVehicleTicks(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Copies the samples and sums the copy, then shows the sum divided by the copy's size. It is
     * called only after a sample is added, so the list is not empty there, e.g. 20, 40 and 60 show
     * "40". Any exception is swallowed, leaving the previous average on screen.
     */
    public final void updateAverageSpeed() {
        try {
            if (calculating)
                return;

            calculating = true;

            List<Double> copyList = new ArrayList<>(speeds);
            double speedSum = 0;
            for (double d : copyList)
                speedSum += d;

            // The guard is cleared before the text is set, so an exception while formatting still
            // leaves calculating false.
            calculating = false;
            try {
                avgSpeedView.setText(new DecimalFormat("#.##").format((speedSum / copyList.size())));
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
    }

    /**
     * Android Q and later use BlendModeColorFilter; earlier versions fall back to the PorterDuff
     * overload with the same SRC_ATOP blending.
     */
    public final void tintSelectedBackground(TextView textView, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BlendModeColorFilter colorFilter = new BlendModeColorFilter(color, BlendMode.SRC_ATOP);
            textView.getBackground().setColorFilter(colorFilter);
        } else
            textView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public final void setSelectedTextColor(TextView textView, int color) {
        textView.setTextColor(color);
    }

    /**
     * Asks the settings client whether the device settings meet locationRequest. On success it
     * subscribes to updates. On a resolvable failure it shows the system prompt under request code
     * 3004, but only while AppUtils.locationPromptShown is false; the flag is set before the
     * prompt is launched, so later failures do not prompt again while it stays true.
     */
    public final void checkLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build());

        task.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                requestLocationUpdates();
            }
        });

        task.addOnFailureListener(activity, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ResolvableApiException && !AppUtils.locationPromptShown) {
                    ResolvableApiException apiException = (ResolvableApiException) e;
                    try {
                        AppUtils.locationPromptShown = true;
                        apiException.startResolutionForResult(activity, 3004);
                    } catch (IntentSender.SendIntentException ignore) {
                    }
                }
            }
        });

    }

    /**
     * Feeds the unit names to the unit spinner; getItem returns null, so selection is read by
     * position, as the listener in initSpinners does.
     */
    public class UnitAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return units.size();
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
            // Reuses the recycled row and its holder from the view tag, inflating and tagging a
            // new row only when none is passed in.
            UnitViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.unit_selected_spinner_item, parent, false);
                holder = new UnitViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (UnitViewHolder) convertView.getTag();

            // The closed spinner shows the name in the theme colour; dropdown rows use a
            // theme-coloured background instead.
            holder.text.setText(units.get(position));
            holder.text.setTextColor(ThemeActivity.primaryColor);

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            UnitViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.unit_simple_spinner_item_new, parent, false);
                holder = new UnitViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (UnitViewHolder) convertView.getTag();

            holder.text.setText(units.get(position));
            holder.container.setBackgroundColor(ThemeActivity.primaryColor);

            return convertView;
        }
    }

    /**
     * Feeds the vehicle list to the vehicle spinner, whose positions are what setVehicleTicks
     * receives.
     */
    public class VehicleAdapter extends BaseAdapter {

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
                convertView = inflater.inflate(R.layout.vehicle_selected_spinner_item_new, parent, false);
                holder = new VehicleSelectedViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (VehicleSelectedViewHolder) convertView.getTag();

            // The closed spinner shows only the vehicle icon.
            holder.icon.setImageResource(vehicles.get(position).iconRes);

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            VehicleDropdownViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.vehicle_simple_spinner_item_new, parent, false);
                holder = new VehicleDropdownViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (VehicleDropdownViewHolder) convertView.getTag();

            // Dropdown rows show both the icon and the name on a theme-coloured background.
            VehicleItem item = vehicles.get(position);

            holder.icon.setImageResource(item.iconRes);
            holder.name.setText(item.name);
            holder.container.setBackgroundColor(ThemeActivity.primaryColor);

            return convertView;
        }
    }
}
