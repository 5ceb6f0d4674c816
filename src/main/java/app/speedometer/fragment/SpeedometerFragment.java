/*
 * Shows live speed from fused location fixes on two gauge views and text fields, with session
 * distance, maximum and average speed, and an over-limit alarm. onViewCreated builds the alarm
 * dialog, binds the views, and creates the location client, the request and the spinners. onResume
 * then checks location settings and, on success, registers locationCallback; onPause and onDestroy
 * remove it. Fixes keep arriving, but locationCallback converts and shows them only while tracking
 * is true, which the play button toggles once a speed limit exists. The unit spinner chooses how
 * meters per second and meters are converted, and the vehicle spinner chooses the gauge scale.
 */
package app.speedometer.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff.Mode;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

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

import app.settings.AppUtils;
import app.theme.ThemeActivity;
import app.theme.ThemeFragment;
import app.model.VehicleItem;
import app.holder.UnitViewHolder;
import app.holder.VehicleDropdownViewHolder;
import app.holder.VehicleSelectedViewHolder;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click listener for the bell, play button and speed-limit row, and as the
 * TextToSpeech init listener.
 */
public class SpeedometerFragment extends ThemeFragment implements OnClickListener, OnInitListener {
	/**
	 * Holds one alarm sound at a time: each new alarm releases the previous player before creating
	 * another, and the alarm dialog's button stops it.
	 */
	public MediaPlayer alarmPlayer;

	public TextView avgSpeedText;
	public FusedLocationProviderClient locationClient;
	public Spinner unitSpinner;
	public PointerSpeedometer pointerSpeedometer;
	public RaySpeedometer raySpeedometer;
	public TextView distanceText;
	/**
	 * Shared by the location and speed-limit dialogs, so opening one replaces the reference to the
	 * other; each button listener dismisses whichever was created last.
	 */
	private AlertDialog dialog;
	public TextView maxSpeedText;
	/**
	 * Built once in createAlarmDialog and shown again on later alarms; locationCallback
	 * dereferences it, so createAlarmDialog must run before fixes arrive.
	 */
	private AlertDialog alarmDialog;
	private AlertDialog.Builder alarmDialogBuilder;

	private LayoutInflater inflater;
	private LocationRequest locationRequest;
	public TextView speedText;
	private TextToSpeech textToSpeech;
	public Spinner vehicleSpinner;
	public TextView speedLimitText;
	public TextView unitText;

	/**
	 * Previous fix, used as the start point of the next distance step; it is cleared on start and
	 * stop, so the first fix of a session adds zero distance.
	 */
	private Location lastLocation;

	/**
	 * Accumulated distance in meters for the current session; it is converted only when displayed.
	 */
	private double distance = 0.0;
	/**
	 * Each converted, rounded speed of the session, zeros included, which computeAverage averages.
	 */
	private List<Double> speeds;

	/**
	 * Gates all speed, distance and statistics updates in locationCallback; startTracking sets it
	 * and the Stop branch of onClick clears it.
	 */
	private boolean tracking = false;
	private TextView playButton;
	ImageView bellImage;

	String[] locationPermissions = new String[]{
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};

	private boolean averaging = false;
	/**
	 * Set when play is pressed before any speed limit exists, so that a valid limit entered
	 * afterwards starts tracking at once; opening the dialog from the limit row clears it.
	 */
	private boolean limitPending = false;

	/**
	 * Position in units chosen by the unit spinner; 0 to 3 select the conversions in
	 * locationCallback, and it is 0 before any selection.
	 */
	private int unitIndex;
	private List<VehicleItem> vehicles;
	private List<String> units;

	/**
	 * Highest converted speed seen so far; locationCallback only ever raises it.
	 */
	private double maxSpeed = 0;

	public static SpeedometerFragment newInstance() {
		SpeedometerFragment fragment = new SpeedometerFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	/**
	 * Maps a vehicle spinner position to a gauge range, regardless of the selected unit: 3 gives 0
	 * to 90, 1 gives 0 to 180, 0 gives 0 to 270 and 2 gives 0 to 360. The pointer gauge gets
	 * twelve ticks at elevenths of the maximum, truncated: for 90, 90/11 is about 8.18, giving 8,
	 * 16, 24, 32, 40, 49. Any other position leaves the previous range in place.
	 */
	private void setScale(int index) {
		pointerSpeedometer.setMinSpeed(0f);
		raySpeedometer.setMinSpeed(0f);
		if (index == 3) {
			pointerSpeedometer.setMaxSpeed(90F);
			raySpeedometer.setMaxSpeed(90F);
			pointerSpeedometer.setTicks(0F, 8F, 16F, 24F, 32F, 40F, 49F, 57F, 65F, 73F, 81F, 90F);
		} else if (index == 1) {
			pointerSpeedometer.setMaxSpeed(180F);
			raySpeedometer.setMaxSpeed(180F);
			pointerSpeedometer.setTicks(0F, 16F, 32F, 49F, 65F, 81F, 98F, 114F, 130F, 147F, 163F, 180F);
		} else if (index == 0) {
			pointerSpeedometer.setMaxSpeed(270F);
			raySpeedometer.setMaxSpeed(270F);
			pointerSpeedometer.setTicks(0F, 24F, 49F, 73F, 98F, 122F, 147F, 171F, 196F, 220F, 245F, 270F);
		} else if (index == 2) {
			pointerSpeedometer.setMaxSpeed(360F);
			raySpeedometer.setMaxSpeed(360F);
			pointerSpeedometer.setTicks(0F, 32F, 65F, 98F, 130F, 163F, 196F, 229F, 261F, 294F, 327F, 360F);
		}
	}

	/**
	 * Shows a cancelable dialog whose button closes it and opens the system location settings
	 * through AppUtils; any exception from that call is caught and ignored.
	 */
	private void showLocationDialog() {
		View dialogView = LayoutInflater.from(activity).inflate(R.layout.location_dialog_layout_new, null, false);
		Button btnSettings = dialogView.findViewById(R.id.btn_enable_Location);
		btnSettings.getBackground().setColorFilter(ThemeActivity.primaryColor, Mode.SRC_ATOP);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(dialogView);
		builder.setCancelable(true);
		dialog = builder.create();
		dialog.show();

		btnSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				try {
					AppUtils.openLocationSettings(activity);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Lets the user enter the limit stored in AppUtils.speedLimit, the value locationCallback
	 * compares converted speeds against. The field is prefilled unless the limit is still -1, the
	 * unset value that onClick checks.
	 */
	private void showSpeedLimitDialog() {
		View dialogView = LayoutInflater.from(activity).inflate(R.layout.speed_limit_dialog_layout_new, null, false);
		TextView tvDialogTitle = dialogView.findViewById(R.id.tv);
		tvDialogTitle.setTextColor(ThemeActivity.primaryColor);
		EditText editText = dialogView.findViewById(R.id.et_speed);
		Button button = dialogView.findViewById(R.id.btn_set);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {

			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}
		});
		button.getBackground().setColorFilter(ThemeActivity.primaryColor, Mode.SRC_ATOP);

		if (AppUtils.speedLimit != -1) {
			editText.setText(String.valueOf(AppUtils.speedLimit));
			editText.setSelection(editText.length());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(dialogView);
		builder.setCancelable(true);
		dialog = builder.create();
		dialog.show();

		button.setOnClickListener(new OnClickListener() {
			@SuppressLint({"SetTextI18n"})
			@Override
			public void onClick(View view) {
				// Blank input is rejected before parsing, and a parseLimit result of zero or below
				// is rejected after it, so only positive limits are stored.
				if (TextUtils.isEmpty(editText.getText().toString().trim())) {
					AppUtils.showToast(activity, "Please enter speed limit.");
				} else {
					int speed = AppUtils.parseLimit(editText.getText().toString());
					if (speed == 0 || speed < 0) {
						AppUtils.showToast(activity, "Please enter correct value");
					} else {

						// Parses the text a second time instead of reusing speed, and the limit
						// label shows the raw entered text rather than the parsed number.
						AppUtils.speedLimit = AppUtils.parseLimit(editText.getText().toString());
						AppUtils.showToast(activity, "" + AppUtils.speedLimit);
						speedLimitText.setText(editText.getText().toString());
						dialog.dismiss();
						// When play opened this dialog, tracking starts as soon as the limit is
						// accepted, so one tap on play plus a valid limit begins a session.
						if (limitPending) {
							startTracking();
						}
					}
				}
			}
		});
	}

	@SuppressLint({"MissingPermission"})
	public void requestLocationUpdates() {
		try {
			if (locationCallback != null) {
				if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
						ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
				}
			}
		} catch (SecurityException e) {
		}
	}

	/**
	 * Removing updates here pairs with the registration that follows the settings check in
	 * onResume, so no fixes are delivered while the fragment is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopLocationUpdates();
	}

	/**
	 * Starts a session only if a location provider is enabled; otherwise isLocationEnabled shows
	 * its dialog and no state changes. Resetting lastLocation, speeds and distance makes the
	 * session's distance and average begin with the next fix, and onClick reads the Stop tag on
	 * the next tap.
	 */
	private void startTracking() {
		if (isLocationEnabled()) {
			playButton.setTag("Stop");
			playButton.setText("STOP");
			tracking = true;
			lastLocation = null;
			speeds = new ArrayList<>();
			distance = 0.0;
		}
	}

	/**
	 * This does nothing if the client has not been created yet, and it is called both from onPause and
	 * from onDestroy.
	 */
	public void stopLocationUpdates() {
		if (locationCallback != null) {
			if (locationClient != null) {
				locationClient.removeLocationUpdates(locationCallback);
			}
		}
	}

	/**
	 * Builds the over-limit dialog without showing it; locationCallback shows it. Its button
	 * dismisses it and stops any playing alarm. From Android Q onward the tint uses
	 * BlendModeColorFilter instead of the PorterDuff overload.
	 */
	public void createAlarmDialog() {
		View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.alert_speed_dialog, null, false);
		Button button = dialogView.findViewById(R.id.btn);

		if (VERSION.SDK_INT >= VERSION_CODES.Q) {
			button.getBackground().setColorFilter(new BlendModeColorFilter(ThemeActivity.primaryColor, BlendMode.SRC_ATOP));
		} else {
			button.getBackground().setColorFilter(ThemeActivity.primaryColor, Mode.SRC_ATOP);
		}

		alarmDialogBuilder = new AlertDialog.Builder(getContext());
		alarmDialogBuilder.setView(dialogView);
		alarmDialogBuilder.setCancelable(true);
		alarmDialog = alarmDialogBuilder.create();

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				alarmDialog.dismiss();
				if (alarmPlayer != null) alarmPlayer.stop();
			}
		});
	}

	/**
	 * Receives batches of fixes and uses only the newest fix of each batch, so distance is
	 * measured between the last fixes of successive batches. lastLocation follows every fix, but
	 * speed, distance and statistics change only while tracking is true.
	 */
	private final LocationCallback locationCallback = new LocationCallback() {
		@SuppressLint({"SetTextI18n"})
		@Override
		public void onLocationResult(LocationResult locationResult) {
			if (locationResult == null) {
				return;
			}
			List<Location> locations = locationResult.getLocations();

			if (locations.size() > 0) {
				Location location = locations.get(locations.size() - 1);

				if (location != null) {
					// On the first fix after a start or stop, lastLocation becomes this same fix,
					// so distanceTo adds zero.
					if (lastLocation == null) {
						lastLocation = location;
					}

					if (tracking) {
						// getSpeed reports meters per second; each branch below rounds the
						// converted value to a whole number but keeps it as a double.
						double speed = location.getSpeed();
						distance += lastLocation.distanceTo(location);
						// Speed arrives in m/s; convert it and the distance to the selected unit
						if (unitIndex == 0) {
							// For 10 m/s, 10 × 3.6 gives 36; a distance of 2500 m shows as 2.5.
							speed = (int) Math.round(speed * 3.6D);
							distanceText.setText(new DecimalFormat("#.###").format(distance / 1000) + " ");

						} else if (unitIndex == 1) {
							// For 10 m/s, 10 × 2.23694 is 22.37, which rounds to 22; distance is
							// divided by the meters in a statute mile.
							speed = (int) Math.round(speed * 2.23694D);
							distanceText.setText(new DecimalFormat("#.###").format(distance / 1609.344) + " ");
						} else if (unitIndex == 2) {
							// Index 2 leaves speed in meters per second and distance in meters,
							// only rounding the speed.
							distanceText.setText(new DecimalFormat("#.###").format(distance) + " ");
							speed = (int) Math.round(speed);
						} else if (unitIndex == 3) {
							// Distance is shown in nautical miles of 1852 m, and speed goes
							// through km/h to knots: 10 m/s gives 36 × 0.53996 ≈ 19.44, which
							// rounds to 19.
							distanceText.setText(new DecimalFormat("#.###").format(distance / 1852) + " ");
							speed = (int) Math.round((speed * 3.6D) * 0.53995680435417D);
						}

						// For an index outside 0 to 3, speed stays unrounded in m/s and
						// distanceText keeps its old value. Positive speeds drive both gauges with
						// tremble on, while a zero reading turns tremble off and sets both gauges
						// and the text to 0.
						if (speed > 0.0) {
							pointerSpeedometer.setWithTremble(true);
							raySpeedometer.setWithTremble(true);
							// Passes the double through its string form, so 36.0 becomes the
							// string "36.0" and then the float 36.0.
							pointerSpeedometer.setSpeedAt(Float.parseFloat("" + speed));
							raySpeedometer.setSpeedAt(Float.parseFloat("" + speed));
							speedText.setText(new DecimalFormat("#.##").format(speed));

							// AppUtils.speedLimit holds the speed limit in the selected unit.
							// Reaching it exactly also triggers the alarm. While the alarm dialog
							// is open, later fixes start no new sound.
							if (speed >= AppUtils.speedLimit) {
								// The alarm fires only while the bell is selected, and bindViews
								// selects it by default.
								if (bellImage.isSelected() && !alarmDialog.isShowing()) {
									// Releasing the old player before creating a new one keeps a
									// single MediaPlayer alive; create can return null, so start
									// is guarded.
									if (alarmPlayer != null) alarmPlayer.release();
									alarmPlayer = MediaPlayer.create(getContext(), R.raw.alarm_beeps);
									if (alarmPlayer != null) {
										alarmPlayer.start();
										// The sound is cut after six seconds if it is still
										// playing, while the dialog stays open until its button is
										// pressed.
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												if (alarmPlayer != null && alarmPlayer.isPlaying()) {
													alarmPlayer.stop();
												}
											}
										}, 6000);
									}
									alarmDialog.show();
								}
							}
						} else {
							pointerSpeedometer.setWithTremble(false);
							raySpeedometer.setWithTremble(false);
							pointerSpeedometer.setSpeedAt(0.0f);
							raySpeedometer.setSpeedAt(0.0f);
							speedText.setText("0");
						}

						if (maxSpeed < speed) {
							maxSpeed = speed;
							maxSpeedText.setText(new DecimalFormat("#.##").format(maxSpeed));
						}

						// Zero readings are appended as well, so time spent stopped lowers the
						// average: speeds of 30, 40 and 0 average 23.33.
						speeds.add(speed);
						computeAverage();
					}

					// Updated on every fix, tracked or not, so the next distance step starts from
					// the newest position.
					lastLocation = location;
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Waits one second on the calling thread, then runs the settings check, whose success is
		// the only path here that registers location updates.
		SystemClock.sleep(1000);
		checkLocationSettings();
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);

		// Order matters here: createAlarmDialog runs before any fix can need alarmDialog,
		// bindViews fills the view fields that setupSpinners uses, and setupSpinners creates the
		// locationRequest that the settings check in onResume reads.
		createAlarmDialog();

		LinearLayout limitLayout = view.findViewById(R.id.ll_speed_limit);
		LinearLayout secondLayout = view.findViewById(R.id.lyt_2);
		LinearLayout thirdLayout = view.findViewById(R.id.lyt_3);
		LinearLayout fourthLayout = view.findViewById(R.id.lyt_4);

		limitLayout.getBackground().setColorFilter(ThemeActivity.primaryColor, Mode.SRC_ATOP);
		secondLayout.getBackground().setColorFilter(ThemeActivity.primaryColor, Mode.SRC_ATOP);
		thirdLayout.getBackground().setColorFilter(ThemeActivity.primaryColor, Mode.SRC_ATOP);
		fourthLayout.getBackground().setColorFilter(ThemeActivity.primaryColor, Mode.SRC_ATOP);

		bindViews(view);
		setupSpinners();
		playButton.setTextColor(ThemeActivity.primaryColor);
		distanceText.setTextColor(ThemeActivity.primaryColor);
		speedLimitText.setTextColor(ThemeActivity.primaryColor);
		avgSpeedText.setTextColor(ThemeActivity.primaryColor);
		maxSpeedText.setTextColor(ThemeActivity.primaryColor);
	}

	@Override
	public void onClick(View view) {
		int i = view.getId();
		if (i != R.id.iv_bell) {
			if (i != R.id.iv_play) {
				if (i == R.id.ll_speed_limit) {
					limitPending = false;
					showSpeedLimitDialog();
				}
			} else if (!HomeActivity.drawerOpened) {
				// With no limit set, play first asks for location permissions and, once they are
				// granted, opens the limit dialog with limitPending set, so a valid entry starts
				// tracking.
				if (AppUtils.speedLimit == -1) {
					limitPending = true;
					Permissions.check(getContext(), locationPermissions, null, null, new PermissionHandler() {
						@Override
						public void onGranted() {
							showSpeedLimitDialog();
						}
					});
				} else if (playButton.getTag().equals("Stop")) {
					// Stopping resets the gauges and the session state, but the speed, distance,
					// average and max texts keep their last values on screen.
					playButton.setTag("Start");
					playButton.setText("START");
					pointerSpeedometer.setWithTremble(false);
					raySpeedometer.setWithTremble(false);
					raySpeedometer.setSpeedAt(0.0f);
					pointerSpeedometer.setSpeedAt(0.0f);
					tracking = false;
					lastLocation = null;
					speeds = new ArrayList<>();
					distance = 0.0;
				} else if (playButton.getTag().equals("Start")) {
					startTracking();
				}
			}
		} else if (bellImage.isSelected()) {
			bellImage.setSelected(false);
		} else {
			bellImage.setSelected(true);
		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			if (textToSpeech.setLanguage(Locale.US) != TextToSpeech.LANG_MISSING_DATA) {
				return;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		return layoutInflater.inflate(R.layout.fragment_speedometer_dark_green, viewGroup, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLocationUpdates();
		if (textToSpeech != null) {
			textToSpeech.stop();
			this.textToSpeech.shutdown();
		}
	}

	/**
	 * Finds the views, replaces the pointer gauge's indicator with an image, registers this
	 * fragment for bell, play and limit-row clicks, and selects the bell so the alarm starts
	 * enabled. The analog and digital labels act as tabs: a tap gives the chosen label the primary
	 * tint and white text, gives the other the light tint and deep gray text, and shows only the
	 * chosen container.
	 */
	private void bindViews(View root) {
		speedText = root.findViewById(R.id.tv_speed);
		unitText = root.findViewById(R.id.tv_unit);
		pointerSpeedometer = root.findViewById(R.id.svSpeedometer);
		raySpeedometer = root.findViewById(R.id.raySpeedometer);

		ImageIndicator pointer = new ImageIndicator(activity, R.mipmap.needle_dark_blue);
		pointerSpeedometer.setIndicator(pointer);

		distanceText = root.findViewById(R.id.tv_distance);
		speedLimitText = root.findViewById(R.id.tv_speed_limit);
		avgSpeedText = root.findViewById(R.id.tv_avg_speed);
		maxSpeedText = root.findViewById(R.id.tv_max_speed);
		unitSpinner = root.findViewById(R.id.sp_unit);
		vehicleSpinner = root.findViewById(R.id.sp_vehicle);

		root.findViewById(R.id.ll_speed_limit).setOnClickListener(this);
		bellImage = root.findViewById(R.id.iv_bell);
		playButton = root.findViewById(R.id.iv_play);
		bellImage.setSelected(true);
		bellImage.setOnClickListener(this);
		playButton.setOnClickListener(this);

		TextView analog = root.findViewById(R.id.tv_analog);
		TextView digital = root.findViewById(R.id.tv_digital);
		final int analogTextColor = ContextCompat.getColor(activity, R.color.white);
		final int digitalTextColor = ContextCompat.getColor(activity, R.color.deepGray);
		setTintedText(analog, ThemeActivity.primaryColor);
		setTintedText(digital, ThemeActivity.primaryColorLight);
		applyTextColor(analog, analogTextColor);
		applyTextColor(digital, digitalTextColor);
		analog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setTintedText(analog, ThemeActivity.primaryColor);
				setTintedText(digital, ThemeActivity.primaryColorLight);
				applyTextColor(analog, analogTextColor);
				applyTextColor(digital, digitalTextColor);
				root.findViewById(R.id.rel_analog).setVisibility(View.VISIBLE);
				root.findViewById(R.id.rel_digital).setVisibility(View.GONE);
			}
		});
		digital.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setTintedText(digital, ThemeActivity.primaryColor);
				setTintedText(analog, ThemeActivity.primaryColorLight);
				applyTextColor(digital, analogTextColor);
				applyTextColor(analog, digitalTextColor);
				root.findViewById(R.id.rel_analog).setVisibility(View.GONE);
				root.findViewById(R.id.rel_digital).setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Returns true when the GPS or network provider is on. Otherwise it shows the location dialog
	 * and a toast before returning false, and a null LocationManager counts as disabled.
	 */
	private boolean isLocationEnabled() {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		if (!(lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)))) {
			showLocationDialog();
			AppUtils.showToast(activity, "Please enable location first.");
			return false;
		}

		return true;
	}

	@SuppressLint("WrongConstant")
	private void setupSpinners() {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		textToSpeech = new TextToSpeech(activity, this);
		speeds = new ArrayList<>();
		locationClient = LocationServices.getFusedLocationProviderClient(activity);
		locationRequest = new LocationRequest();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setFastestInterval(500);
		locationRequest.setInterval(1000);
		vehicles = AppUtils.getTransportModes();
		units = AppUtils.getSpeedUnits();
		unitSpinner.setAdapter(new UnitAdapter());
		vehicleSpinner.setAdapter(new VehicleAdapter());

		try {
			vehicleSpinner.getBackground().setColorFilter(ThemeActivity.primaryColor, Mode.SRC_ATOP);
			unitSpinner.getBackground().setColorFilter(ThemeActivity.primaryColor, Mode.SRC_ATOP);
		} catch (Exception e) {
		}

		unitSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
				// Changing the unit mid-session affects only later fixes; distance stays stored in
				// meters, so its display switches correctly at the next fix.
				unitIndex = unitSpinner.getSelectedItemPosition();
				unitText.setText(units.get(unitIndex));
				pointerSpeedometer.setUnit(units.get(unitIndex));
				raySpeedometer.setUnit(units.get(unitIndex));
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		vehicleSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
				// The vehicle position sets only the gauge scale through setScale and does not
				// change unitIndex.
				setScale(i);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	/**
	 * Averages a copy of speeds and shows it with up to two decimals. locationCallback, its only
	 * caller, adds a value just before each call, so the list size is at least 1 there; any
	 * exception is caught and ignored.
	 */
	private void computeAverage() {
		// Skips the update while a previous average is still being computed
		if (!averaging) {
			try {
				averaging = true;
				List<Double> speedsCopy = new ArrayList<>(speeds);
				double total = 0.0;
				for (Double value : speedsCopy) {
					total += value;
				}
				averaging = false;
				avgSpeedText.setText(new DecimalFormat("#.##").format(total / speedsCopy.size()));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Tints the view's background, using BlendModeColorFilter from Android Q onward and the
	 * PorterDuff overload before it.
	 */
	private void setTintedText(TextView textView, int color) {
		if (VERSION.SDK_INT >= VERSION_CODES.Q) {
			textView.getBackground().setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
		} else {
			textView.getBackground().setColorFilter(color, Mode.SRC_ATOP);
		}
	}

	private void applyTextColor(TextView textView, int color) {
		textView.setTextColor(color);
	}

	/**
	 * Asks Play services whether the current settings satisfy locationRequest, and a success
	 * registers updates. A resolvable failure opens the system resolution prompt only while
	 * AppUtils.locationPromptShown is false; the flag is set before the prompt, so later resumes
	 * do not prompt again. Other failures are ignored, so no updates are registered until a later
	 * check succeeds.
	 */
	private void checkLocationSettings() {
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.addLocationRequest(locationRequest);

		SettingsClient settingsClient = LocationServices.getSettingsClient(activity);
		Task<LocationSettingsResponse> settingsTask = settingsClient.checkLocationSettings(builder.build());

		settingsTask.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
			@Override
			public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
				requestLocationUpdates();
			}
		});

		settingsTask.addOnFailureListener(activity, new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if (e instanceof ResolvableApiException && !AppUtils.locationPromptShown) {
					try {
						AppUtils.locationPromptShown = true;
						((ResolvableApiException) e).startResolutionForResult(activity, 3004);
					} catch (IntentSender.SendIntentException ignored) {
					}
				}
			}
		});
	}

	/**
	 * Feeds units to the unit spinner: the closed spinner shows the unit in the primary color, and
	 * the drop-down rows show it on a primary-colored background. Rows reuse convertView with its
	 * holder kept in the tag, and since getItem returns null, selection is read by position.
	 */
	public class UnitAdapter extends BaseAdapter {
		@SuppressLint("ViewHolder")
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
			viewHolder.text.setText(units.get(position));
			viewHolder.container.setBackgroundColor(ThemeActivity.primaryColor);
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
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

			viewHolder.text.setText(units.get(position));
			viewHolder.text.setTextColor(ThemeActivity.primaryColor);
			return convertView;
		}

		@Override
		public int getCount() {
			return units.size();
		}
	}

	/**
	 * Feeds vehicles to the vehicle spinner: the closed spinner shows only the icon, and the
	 * drop-down rows show icon and name. The positions here are the indexes setScale receives.
	 */
	public class VehicleAdapter extends BaseAdapter {
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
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

			VehicleItem item = vehicles.get(position);
			viewHolder.icon.setImageResource(item.iconRes);
			viewHolder.name.setText(item.name);
			viewHolder.container.setBackgroundColor(ThemeActivity.primaryColor);
			return convertView;
		}

		@SuppressLint("ViewHolder")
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

			viewHolder.icon.setImageResource(vehicles.get(position).iconRes);
			return convertView;
		}

		@Override
		public int getCount() {
			return vehicles.size();
		}
	}
}
