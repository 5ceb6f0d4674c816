/*
 * Shows live GPS speed on a pointer gauge, a ray gauge and a text readout, and while a session
 * runs it adds up distance and updates the average and maximum speed. onResume asks the location
 * settings client to check the device settings and, when they pass, subscribes
 * SpeedLocationCallback to fused location updates; onPause and onDestroy unsubscribe. Each fix is
 * converted with the unit spinner's index, and the gauge range comes from the vehicle spinner. The
 * play button starts and stops sessions, asking first for a speed limit if none is stored. A fix
 * at or over that limit, with the bell selected, sounds an alarm and shows a blocking alert.
 */
package app.compass;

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

import com.github.anastr.speedviewlib.PointerSpeedometer;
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
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.R;
import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.ui.HomeActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.github.anastr.speedviewlib.components.indicators.ImageIndicator;
import app.model.VehicleItem;
import app.holder.UnitViewHolder;
import app.holder.VehicleDropdownViewHolder;
import app.holder.VehicleSelectedViewHolder;
import app.settings.AppUtils;
import app.theme.ThemeActivity;
import app.theme.ThemeFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SpeedometerFragment extends ThemeFragment implements View.OnClickListener {

    /**
     * Metres travelled in the current session, summed from the distances between successive fixes
     * and converted only when displayed.
     */
    public double distance = 0;
    public LayoutInflater inflater;
    /**
     * Previous fix, used as the start point of the next distance step. Starting or stopping a
     * session sets it to null, so the first fix of a session adds zero distance.
     */
    public Location lastLoc;
    public List<String> units;
    public TextView speedText, avgSpeedText, maxSpeedText, distanceText, speedLimitText, unitText, playButton;
    /**
     * Rounded, converted speeds of the current session, each in the unit that was selected when
     * its fix arrived; the average is their plain mean.
     */
    public List<Double> speedList;
    /**
     * Fixes keep arriving while this is false, but then they only move lastLoc forward and leave
     * the distance, gauges, maximum and average alone.
     */
    public boolean tracking = false;
    public String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public Spinner unitSpinner, vehicleSpinner;
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback = new SpeedLocationCallback();
    public LocationRequest locationRequest;
    public List<VehicleItem> vehicles;
    /**
     * Position in the unit spinner. The callback converts for 0 to 3; any other value leaves the
     * speed in unrounded metres per second and leaves the distance text unchanged.
     */
    public int unitIndex;
    /**
     * Re-entry guard for updateAverageSpeed, set only for the length of one summing pass.
     */
    public boolean calculatingAverage = false;
    public PointerSpeedometer pointerSpeedometer;
    public RaySpeedometer raySpeedometer;
    public ImageView bellImage;
    public MediaPlayer alarmPlayer;
    /**
     * Set when play is tapped and no limit is stored, so that saving a limit in the dialog goes
     * straight on to start a session. Tapping the speed-limit row clears it, so that path only
     * saves the limit.
     */
    public boolean speedLimitPending = false;
    public AlertDialog.Builder alertBuilder;
    /**
     * dialog holds whichever of the enable-location or speed-limit dialogs was created last, and
     * both dismiss through it. alertDialog is the over-limit alert, built once per view in
     * setupAlertDialog.
     */
    public AlertDialog dialog, alertDialog;
    /**
     * Highest rounded speed seen, in the unit that was selected at the time; maxSpeedText changes
     * only when this is exceeded.
     */
    public double maxSpeed = 0;

    /**
     * Button handler of the enable-location dialog. It closes the dialog held in the dialog field,
     * then asks AppUtils to open the location settings, and any exception from that call is
     * ignored.
     */
    class EnableLocationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            SpeedometerFragment.this.dialog.dismiss();
            try {
                AppUtils.openLocationSettings(SpeedometerFragment.this.activity);
            } catch (Exception e) {
            }
        }
    }

    class SpeedLimitTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Receives batches of fused location fixes on the looper given when subscribing. It reads only
     * shared fragment state, so unitIndex, tracking and the speed limit take effect at the next
     * fix.
     */
    class SpeedLocationCallback extends LocationCallback {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult != null) {
                List<Location> locationList = locationResult.getLocations();
                if (locationList.size() > 0) {
                    // Only the newest fix of a batch is used, so earlier fixes in the same batch
                    // add no distance and no speed entry.
                    Location location = locationList.get(locationList.size() - 1);
                    if (location != null) {
                        // With no previous fix, the new one becomes its own start point, so the
                        // distance step below is zero.
                        if (SpeedometerFragment.this.lastLoc == null) {
                            SpeedometerFragment.this.lastLoc = location;
                        }
                        if (SpeedometerFragment.this.tracking) {
                            double speed = location.getSpeed();
                            // distanceTo returns metres, so distance stays in metres whatever the
                            // unit; conversion happens only in the text below.
                            SpeedometerFragment.this.distance = SpeedometerFragment.this.distance + SpeedometerFragment.this.lastLoc.distanceTo(location);
                            // Convert the speed from m/s and show the distance in the selected unit
                            if (SpeedometerFragment.this.unitIndex == 0) {
                                // Example: 10 m/s gives 36.0, and 2500 m of distance shows as "2.5
                                // ".
                                speed = (int) Math.round(speed * 3.6);
                                SpeedometerFragment.this.distanceText.setText(new DecimalFormat("#.###").format(SpeedometerFragment.this.distance / 1000.0) + " ");
                            } else if (SpeedometerFragment.this.unitIndex == 1) {
                                // Example: 10 m/s × 2.23694 = 22.37, rounded to 22; 2500 m /
                                // 1609.344 = 1.5534, shown as "1.553 ".
                                speed = (int) Math.round(speed * 2.23694);
                                SpeedometerFragment.this.distanceText.setText(new DecimalFormat("#.###").format(SpeedometerFragment.this.distance / 1609.344) + " ");
                            } else if (SpeedometerFragment.this.unitIndex == 2) {
                                // Index 2 keeps metres per second and metres: 10.4 m/s rounds to
                                // 10, and 2500 m shows as "2500 ".
                                SpeedometerFragment.this.distanceText.setText(new DecimalFormat("#.###").format(SpeedometerFragment.this.distance) + " ");
                                speed = (int) Math.round(speed);
                            } else if (SpeedometerFragment.this.unitIndex == 3) {
                                // Example: 10 m/s × 3.6 × 0.53996 = 19.44, rounded to 19; 2500 m /
                                // 1852 = 1.3499, shown as "1.35 " because the pattern drops the
                                // trailing zero.
                                speed = (int) Math.round(speed * 3.6 * 0.53995680435417);
                                SpeedometerFragment.this.distanceText.setText(new DecimalFormat("#.###").format(SpeedometerFragment.this.distance / 1852) + " ");
                            }
                            // Only a speed above zero moves the needles, and only then with
                            // tremble. A rounded speed of zero takes the else branch, which parks
                            // both gauges at 0 with tremble off.
                            if (speed > 0.0d) {
                                SpeedometerFragment.this.pointerSpeedometer.setWithTremble(true);
                                SpeedometerFragment.this.raySpeedometer.setWithTremble(true);
                                // speed holds a whole-valued double here, so "" + speed gives text
                                // such as "36.0", which parses to 36.0f.
                                SpeedometerFragment.this.pointerSpeedometer.setSpeedAt(Float.parseFloat("" + speed));
                                SpeedometerFragment.this.raySpeedometer.setSpeedAt(Float.parseFloat("" + speed));
                                // The "#.##" pattern drops the ".0", so the readout shows "36".
                                SpeedometerFragment.this.speedText.setText(new DecimalFormat("#.##").format(speed));
                                // The limit is a whole number in the current unit, compared with
                                // the rounded speed. While the alert dialog is showing, further
                                // fixes above the limit neither restart the alarm nor open the
                                // dialog again. With the bell off there is no alarm at all.
                                if (speed >= AppUtils.speedLimit && SpeedometerFragment.this.bellImage.isSelected() && !SpeedometerFragment.this.alertDialog.isShowing()) {
                                    // A new player is created for each alert, and the previous one
                                    // released. The field keeps only the latest one, which the
                                    // dialog button and the delayed stop act on.
                                    if (SpeedometerFragment.this.alarmPlayer != null) SpeedometerFragment.this.alarmPlayer.release();
                                    // MediaPlayer.create returns null when no player can be
                                    // prepared. Then no sound plays, but the alert dialog below
                                    // still opens.
                                    SpeedometerFragment.this.alarmPlayer = MediaPlayer.create(SpeedometerFragment.this.getContext(), R.raw.alarm_beeps);
                                    if (SpeedometerFragment.this.alarmPlayer != null) {
                                        SpeedometerFragment.this.alarmPlayer.start();
                                        // The Handler uses the looper of the thread running the
                                        // callback. After 6000 ms it stops whatever player the
                                        // field holds at that moment if it is still playing, which
                                        // ends the alarm after about six seconds unless the dialog
                                        // button stopped it first.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (SpeedometerFragment.this.alarmPlayer != null && SpeedometerFragment.this.alarmPlayer.isPlaying()) {
                                                    SpeedometerFragment.this.alarmPlayer.stop();
                                                }
                                            }
                                        }, 6000L);
                                    }
                                    // alertDialog is built non-cancelable, so it stays until its
                                    // button is pressed. Until then the isShowing check above
                                    // blocks further alerts.
                                    SpeedometerFragment.this.alertDialog.show();
                                }
                            } else {
                                SpeedometerFragment.this.pointerSpeedometer.setWithTremble(false);
                                SpeedometerFragment.this.raySpeedometer.setWithTremble(false);
                                SpeedometerFragment.this.pointerSpeedometer.setSpeedAt(0.0f);
                                SpeedometerFragment.this.raySpeedometer.setSpeedAt(0.0f);
                                SpeedometerFragment.this.speedText.setText("0");
                            }
                            // The maximum compares converted, rounded speeds, so it is in the unit
                            // that was selected when each fix came in.
                            if (SpeedometerFragment.this.maxSpeed < speed) {
                                SpeedometerFragment.this.maxSpeed = speed;
                                SpeedometerFragment.this.maxSpeedText.setText(new DecimalFormat("#.##").format(SpeedometerFragment.this.maxSpeed));
                            }
                            // Every tracked fix is recorded, including zero speeds, so standing
                            // still lowers the average. For example, 0, 40 and 50 average to 30.
                            SpeedometerFragment.this.speedList.add(speed);
                            SpeedometerFragment.this.updateAverageSpeed();
                        }
                        // lastLoc advances on every fix, even when not tracking, so the next
                        // distance step always starts from the latest position.
                        SpeedometerFragment.this.lastLoc = location;
                    }
                }
            }
        }
    }

    /**
     * Sets both gauges' ranges from the vehicle spinner position: 0 gives 0–270, 1 gives 0–180, 2
     * gives 0–360 and 3 gives 0–90. Only the pointer gauge gets the twelve tick marks from 0 to
     * that maximum. Any other index leaves the maximum as it was, and the range does not depend on
     * the unit.
     */
    public final void setSpeedometerScale(int selectedIndex) {
        this.pointerSpeedometer.setMinSpeed(0.0f);
        if (selectedIndex == 0) {
            this.pointerSpeedometer.setMaxSpeed(270.0f);
            raySpeedometer.setMaxSpeed(270f);
            this.pointerSpeedometer.setTicks(0.0f, 24.0f, 49.0f, 73.0f, 98.0f, 122.0f, 147.0f, 171.0f, 196.0f, 220.0f, 245.0f, 270.0f);
        } else if (selectedIndex == 1) {
            this.pointerSpeedometer.setMaxSpeed(180.0f);
            raySpeedometer.setMaxSpeed(180f);
            this.pointerSpeedometer.setTicks(0.0f, 16.0f, 32.0f, 49.0f, 65.0f, 81.0f, 98.0f, 114.0f, 130.0f, 147.0f, 163.0f, 180.0f);
        } else if (selectedIndex == 2) {
            this.pointerSpeedometer.setMaxSpeed(360f);
            raySpeedometer.setMaxSpeed(360f);
            this.pointerSpeedometer.setTicks(0.0f, 32.0f, 65f, 98.0f, 130.0f, 163f, 196.0f, 229f, 261.0f, 294f, 327f, 360.0f);
        } else if (selectedIndex == 3) {
            this.pointerSpeedometer.setMaxSpeed(90.0f);
            raySpeedometer.setMaxSpeed(90f);
            this.pointerSpeedometer.setTicks(0.0f, 8.0f, 16.0f, 24.0f, 32.0f, 40.0f, 49.0f, 57.0f, 65.0f, 73.0f, 81.0f, 90.0f);
        }
    }

    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads the
     * arguments.
     */
    public static SpeedometerFragment newInstance() {
        SpeedometerFragment fragment = new SpeedometerFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Click dispatch for the bell, the play button and the speed-limit row, all registered in
     * initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bell:
                // Toggles the bell's selected state. The location callback sounds the alarm and
                // shows the alert only while the bell is selected, and it starts selected.
                if (this.bellImage.isSelected()) {
                    this.bellImage.setSelected(false);
                    return;
                } else {
                    this.bellImage.setSelected(true);
                    return;
                }
            case R.id.iv_play:
                // While HomeActivity.drawerOpened is true, a play tap does nothing.
                if (!HomeActivity.drawerOpened) {
                    // A limit of -1 means none is stored yet. The tap asks for location
                    // permissions and, once they are granted, shows the limit dialog; saving there
                    // with speedLimitPending set starts the session. The handler only reacts to a
                    // grant, so a refusal ends the flow silently.
                    if (AppUtils.speedLimit == -1) {
                        this.speedLimitPending = true;
                        Permissions.check(getContext(), this.locationPermissions, null, null, new PermissionHandler() {
                            @Override
                            public void onGranted() {
                                SpeedometerFragment.this.showSpeedLimitDialog();
                            }
                        });
                        return;
                    } else if (this.playButton.getTag().equals("Stop")) {
                        this.playButton.setTag("Start");
                        this.playButton.setText("START");
                        this.pointerSpeedometer.setWithTremble(false);
                        this.raySpeedometer.setWithTremble(false);
                        this.pointerSpeedometer.setSpeedAt(0.0f);
                        this.raySpeedometer.setSpeedAt(0.0f);
                        this.speedText.setText("0");
                        this.tracking = false;
                        this.lastLoc = null;
                        this.speedList = new ArrayList<>();
                        this.distance = 0.0d;
                        return;
                    } else if (this.playButton.getTag().equals("Start")) {
                        startTracking();
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            // Opens the limit dialog for editing only; clearing the pending flag keeps a save from
            // starting a session.
            case R.id.ll_speed_limit:
                this.speedLimitPending = false;
                showSpeedLimitDialog();
                return;
            default:
                return;
        }
    }

    /**
     * Chooses the layout by theme name: "dark_blue" and "dark_orange" have their own layouts, and
     * every other theme gets the default one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        switch (activity.themeName) {
            case "dark_blue":
                return inflater.inflate(R.layout.frag_speedometer_dark_blue, container, false);

            case "dark_orange":
                return inflater.inflate(R.layout.frag_speedometer_dark_orange, container, false);

            default:
               return inflater.inflate(R.layout.fragment_speedometer_default, container, false);
        }

    }

    /**
     * Removes the location callback here as well as in onPause; stopLocationUpdates checks for a
     * null client, so it can run either way.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocationUpdates();
    }


    /**
     * Tints the four stat panels with the theme colour, then wires the views. initViews has to run
     * before setupSpinners, because the spinner adapters and listeners use its view fields.
     * setupSpinners creates the location client and request that onResume's settings check relies
     * on.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout speedLimitLayout = view.findViewById(R.id.ll_speed_limit);
        LinearLayout distanceLayout = view.findViewById(R.id.lyt_2);
        LinearLayout avgSpeedLayout = view.findViewById(R.id.lyt_3);
        LinearLayout maxSpeedLayout = view.findViewById(R.id.lyt_4);
        speedLimitLayout.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
        distanceLayout.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
        avgSpeedLayout.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
        maxSpeedLayout.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
        initViews(view);
        setupSpinners();
        // These text colours are set after initViews because the fields are only assigned there.
        this.playButton.setTextColor(ThemeActivity.primaryColor);
        this.distanceText.setTextColor(ThemeActivity.primaryColor);
        this.speedLimitText.setTextColor(ThemeActivity.primaryColor);
        this.avgSpeedText.setTextColor(ThemeActivity.primaryColor);
        this.maxSpeedText.setTextColor(ThemeActivity.primaryColor);
    }


    /**
     * setupAlertDialog runs first, so alertDialog exists before any fix can reach the over-limit
     * check in the callback.
     */
    public final void initViews(View view) {
        setupAlertDialog();
        this.speedText = view.findViewById(R.id.tv_speed);
        this.unitText = view.findViewById(R.id.tv_unit);
        pointerSpeedometer = view.findViewById(R.id.svSpeedometer);
        raySpeedometer = view.findViewById(R.id.raySpeedometer);

        // Needle choice: "dark_blue" gets its own image, "red" gets ic_needle_new, and other
        // themes keep the indicator from the layout. The needle object is created whichever theme
        // is active.
        ImageIndicator needle = new ImageIndicator(activity, R.mipmap.ic_needle_new);
        if (activity.themeName.equals("dark_blue")) {
            pointerSpeedometer.setIndicator(new ImageIndicator(activity, R.mipmap.needle_dark_blue));
        } else if (activity.themeName.equals("red")) {
            pointerSpeedometer.setIndicator(needle);
        }

        this.distanceText = view.findViewById(R.id.tv_distance);
        this.speedLimitText = view.findViewById(R.id.tv_speed_limit);
        this.avgSpeedText = view.findViewById(R.id.tv_avg_speed);
        this.maxSpeedText = view.findViewById(R.id.tv_max_speed);
        this.unitSpinner = view.findViewById(R.id.sp_unit);
        this.vehicleSpinner = view.findViewById(R.id.sp_vehicle);
        view.findViewById(R.id.ll_speed_limit).setOnClickListener(this);
        this.bellImage = view.findViewById(R.id.iv_bell);
        this.playButton = view.findViewById(R.id.iv_play);
        // The bell starts selected, so alarms are on by default each time the view is built.
        this.bellImage.setSelected(true);
        this.bellImage.setOnClickListener(this);
        this.playButton.setOnClickListener(this);
        final TextView analogText = view.findViewById(R.id.tv_analog);
        final TextView digitalText = view.findViewById(R.id.tv_digital);
        // The highlighted tab gets a primaryColor background with white text, and the other gets
        // primaryColorLight with deepGray text; analog starts highlighted.
        int analogColor = ContextCompat.getColor(activity, R.color.white);
        int digitalColor = ContextCompat.getColor(activity, R.color.deepGray);
        applyBackgroundTint(analogText, ThemeActivity.primaryColor);
        applyBackgroundTint(digitalText, ThemeActivity.primaryColorLight);
        applyTextColor(analogText, analogColor);
        applyTextColor(digitalText, digitalColor);

        // Highlights the analog tab, shows rel_analog and hides rel_digital. Both gauges receive
        // every speed update either way; this only switches which one is visible.
        analogText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                applyBackgroundTint(analogText, ThemeActivity.primaryColor);
                applyBackgroundTint(digitalText, ThemeActivity.primaryColorLight);
                applyTextColor(analogText, analogColor);
                applyTextColor(digitalText, digitalColor);
                view.findViewById(R.id.rel_analog).setVisibility(View.VISIBLE);
                view.findViewById(R.id.rel_digital).setVisibility(View.GONE);

            }
        });
        // Mirror of the analog handler: it swaps the tab colours and shows rel_digital in place of
        // rel_analog.
        digitalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyBackgroundTint(digitalText, ThemeActivity.primaryColor);
                applyBackgroundTint(analogText, ThemeActivity.primaryColorLight);
                applyTextColor(digitalText, analogColor);
                applyTextColor(analogText, digitalColor);
                view.findViewById(R.id.rel_analog).setVisibility(View.GONE);
                view.findViewById(R.id.rel_digital).setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Counts location as enabled when the GPS or the network provider is on. When both are off, or
     * no LocationManager is available, it shows the enable-location dialog and a toast and returns
     * false.
     */
    public final boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null || (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            showEnableLocationDialog();
            AppUtils.showToast(activity, "Please enable location first.");
            return false;
        }
        return true;
    }

    /**
     * Starts a session only when a provider is enabled. It clears lastLoc, speedList and distance
     * so the new session starts at zero, and the "Stop" tag makes the next play tap end it.
     */
    public final void startTracking() {
        if (isLocationEnabled()) {
            this.playButton.setTag("Stop");
            this.playButton.setText("STOP");
            this.tracking = true;
            this.lastLoc = null;
            this.speedList = new ArrayList<>();
            this.distance = 0.0d;
        }
    }

    /**
     * Besides the spinners, it creates the inflater the adapters use, the empty speed list, the
     * fused location client and the location request: high accuracy, about one update per 1000 ms,
     * never faster than 500 ms.
     */
    public final void setupSpinners() {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.speedList = new ArrayList<>();
        this.locationClient = LocationServices.getFusedLocationProviderClient(activity);
        this.locationRequest = new LocationRequest();
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        this.locationRequest.setFastestInterval(500);
        this.locationRequest.setInterval(1000);
        // Both adapters read these lists in getCount, so they have to be set before setAdapter.
        this.vehicles = AppUtils.getTransportModes();
        this.units = AppUtils.getSpeedUnits();
        this.unitSpinner.setAdapter(new UnitAdapter());
        this.vehicleSpinner.setAdapter(new VehicleAdapter());
        // Any exception while tinting the spinner backgrounds is ignored, and the spinners are
        // left untinted.
        try {
            this.vehicleSpinner.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
            this.unitSpinner.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
        }
        // Stores the new unit position for the next fix and shows its label beside the readout and
        // on both gauges.
        this.unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                unitIndex = unitSpinner.getSelectedItemPosition();
                unitText.setText(units.get(unitIndex));
                pointerSpeedometer.setUnit(units.get(unitIndex));
                raySpeedometer.setUnit(units.get(unitIndex));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The vehicle position, not the unit, chooses the gauge range.
        this.vehicleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SpeedometerFragment.this.setSpeedometerScale(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Asks the settings client whether the device settings meet locationRequest. On success it
     * subscribes to updates. On a resolvable failure the system resolution dialog is started with
     * request code 3004 and the host activity as caller. Any other failure leaves the fragment
     * without updates and shows nothing.
     */
    public final void checkLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(this.locationRequest);
        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build());
        result.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                requestLocationUpdates();
            }
        });
        result.addOnFailureListener(activity, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ResolvableApiException && !AppUtils.locationPromptShown) {
                    try {
                        // The flag is set before starting the resolution and is not cleared in
                        // this class, so the prompt is tried at most once while it stays true,
                        // even if the launch throws.
                        AppUtils.locationPromptShown = true;
                        ((ResolvableApiException) e).startResolutionForResult(activity, 3004);
                    } catch (IntentSender.SendIntentException sendIntentException) {
                    }
                }
            }
        });
    }

    /**
     * Builds a new cancelable dialog on every call and stores it in dialog, which is the field
     * EnableLocationClickListener dismisses.
     */
    public final void showEnableLocationDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.location_dialog_layout_new, null, false);
        Button button = view.findViewById(R.id.btn_enable_Location);
        button.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setCancelable(true);
        this.dialog = builder.create();
        this.dialog.show();
        button.setOnClickListener(new EnableLocationClickListener());
    }

    /**
     * Builds the speed-limit dialog and stores it in dialog. When a limit exists, the field is
     * prefilled with it and the cursor is placed at the end.
     */
    public final void showSpeedLimitDialog() {
        final View v = LayoutInflater.from(activity).inflate(R.layout.speed_limit_dialog_layout_new, null, false);
        ((TextView) v.findViewById(R.id.tv)).setTextColor(ThemeActivity.primaryColor);
        final EditText speedLimitEditText = v.findViewById(R.id.et_speed);
        Button button = v.findViewById(R.id.btn_set);
        speedLimitEditText.addTextChangedListener(new SpeedLimitTextWatcher());
        button.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
        if (AppUtils.speedLimit != -1) {
            speedLimitEditText.setText(String.valueOf(AppUtils.speedLimit));
            speedLimitEditText.setSelection(speedLimitEditText.length());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(v);
        builder.setCancelable(true);
        this.dialog = builder.create();
        this.dialog.show();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input that is blank after trimming gets a toast, and so does a parsed value of
                // zero or less. Either way the dialog stays open for another try.
                if (TextUtils.isEmpty(speedLimitEditText.getText().toString().trim())) {
                    AppUtils.showToast(activity, "Please enter speed limit.");
                }
                else if (AppUtils.parseLimit(speedLimitEditText.getText().toString()) == 0 || AppUtils.parseLimit(speedLimitEditText.getText().toString()) < 0) {
                    AppUtils.showToast(activity, "Please enter correct value");
                } else {
                    // The limit is stored in AppUtils.speedLimit, which the location callback
                    // compares against.
                    AppUtils.speedLimit = AppUtils.parseLimit(speedLimitEditText.getText().toString());
                    // The toast shows the stored value, while the row below shows the text exactly
                    // as typed.
                    AppUtils.showToast(activity, "" + AppUtils.speedLimit);
                    speedLimitText.setText(speedLimitEditText.getText().toString());
                    dialog.dismiss();

                    // Only the play-button path, where no limit was stored, goes on to start a
                    // session after a save.
                    if (speedLimitPending) {
                        startTracking();
                    }
                }
            }
        });

    }

    /**
     * Subscribes only when the fine or coarse location permission is granted; otherwise it returns
     * silently. The null looper makes the callback run on the calling thread's looper. A
     * SecurityException is ignored, which also leaves the fragment without updates.
     */
    public void requestLocationUpdates() {
        try {
            if (this.locationCallback != null) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                this.locationClient.requestLocationUpdates(this.locationRequest, this.locationCallback, null);
            }
        } catch (SecurityException e) {
        }
    }

    /**
     * Every resume goes through the settings check before subscribing again, paired with the
     * removal in onPause, so no fixes arrive while the fragment is paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkLocationSettings();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    /**
     * locationClient is null until setupSpinners runs, hence the check before removing.
     */
    public void stopLocationUpdates() {
        if (this.locationCallback != null && this.locationClient != null) {
            this.locationClient.removeLocationUpdates(this.locationCallback);
        }
    }

    /**
     * Sums a copy of speedList and divides by its size. The callback calls this only after adding
     * an entry, so the size is at least one; speeds 30, 40 and 50 give "40". If anything throws,
     * the previous text stays.
     */
    public final void updateAverageSpeed() {
        try {
            if (!this.calculatingAverage) {
                this.calculatingAverage = true;
                double speedSum = 0.0d;
                List<Double> speedListCopy = new ArrayList<>(this.speedList);
                for (Double speed : speedListCopy) {
                    speedSum += speed;
                }
                this.calculatingAverage = false;
                this.avgSpeedText.setText(new DecimalFormat("#.##").format(speedSum / speedListCopy.size()));
            }
        } catch (Exception e) {
        }
    }


    /**
     * Builds the over-limit alert once per view. It is non-cancelable, so only its button closes
     * it; the button also stops the player currently held in alarmPlayer. From API 29 the button
     * is tinted with BlendModeColorFilter, and below that with the PorterDuff overload.
     */
    public final void setupAlertDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.alert_speed_dialog, null, false);
        Button button = view.findViewById(R.id.btn);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            button.getBackground().setColorFilter(new BlendModeColorFilter(ThemeActivity.primaryColor, BlendMode.SRC_ATOP));
        } else {
            button.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);
        }
        this.alertBuilder = new AlertDialog.Builder(getContext());
        this.alertBuilder.setView(view);
        this.alertBuilder.setCancelable(false);
        this.alertDialog = this.alertBuilder.create();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // The player is stopped but not released here; the next alert releases it before
                // creating a new one.
                if (alarmPlayer != null) alarmPlayer.stop();
            }
        });
    }


    /**
     * Tints the background with SRC_ATOP, using BlendModeColorFilter from API 29 and the
     * PorterDuff overload below it.
     */
    public final void applyBackgroundTint(TextView textView, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            textView.getBackground().setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
        } else {
            textView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public final void applyTextColor(TextView textView, int color) {
        textView.setTextColor(color);
    }

    /**
     * Spinner adapter over vehicles. The closed spinner shows only the selected vehicle's icon,
     * while dropdown rows show the icon and name on a primaryColor background.
     */
    public class VehicleAdapter extends BaseAdapter {

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }


        @Override
        public int getCount() {
            return vehicles.size();
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup) {
            // A recycled row keeps its holder in the view tag, so only new rows are inflated and
            // looked up.
            VehicleDropdownViewHolder viewHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.vehicle_simple_spinner_item_new, viewGroup, false);
                viewHolder = new VehicleDropdownViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (VehicleDropdownViewHolder) view.getTag();
            }
            VehicleItem item = vehicles.get(i);
            viewHolder.icon.setImageResource(item.iconRes);
            viewHolder.name.setText(item.name);
            viewHolder.container.setBackgroundColor(ThemeActivity.primaryColor);
            return view;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            VehicleSelectedViewHolder viewHolder;


            if (view == null) {

                view = inflater.inflate(R.layout.vehicle_selected_spinner_item_new, viewGroup, false);
                viewHolder = new VehicleSelectedViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (VehicleSelectedViewHolder) view.getTag();
            }
            viewHolder.icon.setImageResource(vehicles.get(i).iconRes);

            return view;
        }
    }

    /**
     * Spinner adapter over units. Both modes use UnitViewHolder with different layouts: dropdown
     * rows sit on a primaryColor background, and the closed spinner's text is drawn in
     * primaryColor.
     */
    public class UnitAdapter extends BaseAdapter {
        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }


        @Override
        public int getCount() {
            return SpeedometerFragment.this.units.size();
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup) {
            // A holder is created and stored in the tag only for a newly inflated row; recycled
            // rows reuse it.
            UnitViewHolder viewHolder;
            if (view == null) {
                view = SpeedometerFragment.this.inflater.inflate(R.layout.unit_simple_spinner_item_new, viewGroup, false);
                viewHolder = new UnitViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (UnitViewHolder) view.getTag();
            }
            viewHolder.text.setText(SpeedometerFragment.this.units.get(i));
            viewHolder.container.setBackgroundColor(ThemeActivity.primaryColor);
            return view;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            UnitViewHolder viewHolder;
            if (view == null) {
                view = SpeedometerFragment.this.inflater.inflate(R.layout.unit_selected_spinner_item, viewGroup, false);
                viewHolder = new UnitViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (UnitViewHolder) view.getTag();
            }
            viewHolder.text.setText(SpeedometerFragment.this.units.get(i));
            viewHolder.text.setTextColor(ThemeActivity.primaryColor);
            return view;
        }
    }
}
