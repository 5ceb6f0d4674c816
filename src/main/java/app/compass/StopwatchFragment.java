/*
 * A stopwatch screen whose start button text doubles as its running state: "START" means stopped
 * and "STOP" means running. Starting records startTime and posts tickRunnable, which recomputes
 * the elapsed total from SystemClock.uptimeMillis, splits it into hours, minutes, seconds and
 * milliseconds, draws them and posts itself again. Stopping folds the last runningTime into
 * accumulatedTime so a later start continues the total. Reset saves the last drawn values to
 * StopwatchDb, and the history dialog lists what was saved. onViewCreated must run before the
 * other methods, as they all use the views and the database it sets up.
 */
package app.compass;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import cn.iwgang.countdownview.CountdownView;

import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.R;
import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.ui.HomeActivity;

import app.settings.StopwatchDb;
import app.theme.ThemeActivity;
import app.theme.ThemeFragment;

public class StopwatchFragment extends ThemeFragment {

    /**
     * Milliseconds since the latest start, as measured by the most recent tick.
     */
    public long runningTime = 0;
    /**
     * Milliseconds from earlier start/stop runs, added to runningTime on each tick.
     */
    public long accumulatedTime = 0;
    public long totalTime = 0;

    public TextView startButton;
    public LinearLayout resetButton;
    public LinearLayout historyButton;

    /*ui components*/
    public CountdownView countdownView;
    public final Handler handler = new Handler();
    /**
     * Parts of the total from the last tick; resetTimer saves these, not a fresh reading.
     */
    public int seconds, minutes, milliSeconds;
    public long startTime = 0;
    public int hours;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    public int notificationId = 1;
    public StopwatchDb database;

    public TextView hourView;
    public TextView milView;

    public TextView minView;
    public TextView secView;
    public LinearLayout timeLayout;

    public CircularProgressIndicator progressIndicator;

    /**
     * Target of the listener registered with HomeActivity at the end of onViewCreated; a true flag
     * stops a running stopwatch through stopTimer.
     */
    private void onStopRequested(boolean stop) {
        if (stop) {
            stopTimer();
        }
    }


    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        database = new StopwatchDb(getContext());

        progressIndicator = rootView.findViewById(R.id.circular_progress);
        progressIndicator.setCurrentProgress(0.00000);
        countdownView = rootView.findViewById(R.id.cv_countdownViewTest1);
        countdownView.setVisibility(View.GONE);
        progressIndicator.setDotColor(ThemeActivity.primaryColor);
        progressIndicator.setProgressColor(ThemeActivity.primaryColor);

        timeLayout = rootView.findViewById(R.id.lyt_time);
        resetButton = rootView.findViewById(R.id.reset);
        historyButton = rootView.findViewById(R.id.showHistroy);
        hourView = rootView.findViewById(R.id.tv_hour);
        milView = rootView.findViewById(R.id.tv_mil);
        minView = rootView.findViewById(R.id.tv_min);
        secView = rootView.findViewById(R.id.tv_sec);


        GradientDrawable gradient1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                ThemeActivity.primaryColorLight /*Start color*/, ContextCompat.getColor(activity, (R.color.white))/*End color*/});
        gradient1.setCornerRadius(0f);
        ImageView radial = rootView.findViewById(R.id.iv_center);
        radial.setBackground(gradient1);
        resetButton = rootView.findViewById(R.id.reset);

        // Tints the button backgrounds with the theme colour so they follow the chosen theme.
        resetButton.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);

        historyButton.setOnClickListener(view -> showHistory());
        resetButton.setOnClickListener(v -> resetTimer());
        startButton = rootView.findViewById(R.id.start);
        startButton.setTextColor(ThemeActivity.primaryColor);
        historyButton.getBackground().setColorFilter(ThemeActivity.primaryColor, PorterDuff.Mode.SRC_ATOP);

        startButton.setOnClickListener(v -> {
            // The label decides the branch, so the texts set here must stay "START" and "STOP" for
            // stopTimer, resetTimer and onResume to read the state correctly.
            if (startButton.getText().toString().contains("START")) {
                // A fresh startTime makes runningTime start from zero, while accumulatedTime
                // carries earlier runs; for example, after 5000 ms then a stop, the next tick
                // shows 5000 plus the new run.
                startTime = SystemClock.uptimeMillis();
                handler.postDelayed(tickRunnable, 0);
                startButton.setText("STOP");
            } else {
                startButton.setText("START");
                // runningTime holds the value from the last tick, so this is the time shown at the
                // click.
                accumulatedTime = accumulatedTime + runningTime;
                handler.removeCallbacks(tickRunnable);
            }
        });
        // Registering here rather than in onCreate means the listener is only set once startButton
        // exists, which stopTimer needs.
        HomeActivity.setResumeListener(this::onStopRequested);
    }

    /**
     * Opens a dialog with one line per saved record, in the order the table returns them, e.g. "1
     * hr : 2 min : 5 sec : 450 mil".
     */
    public final void showHistory() {
        final String STRINGS[] = new String[database.getAllRecords().size()];

        for (int i = 0; i < database.getAllRecords().size(); i++) {
            STRINGS[i] = database.getAllRecords().get(i).getHours()+ " hr" + " : " +  database.getAllRecords().get(i).getMinutes() + " min" + " : " + database.getAllRecords().get(i).getSeconds()+ " sec" + " : " + database.getAllRecords().get(i).getMillis() + " mil";
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, STRINGS);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Stop watch History");
        // Deletes every saved record; the list already on screen was built before the delete and
        // is not rebuilt.
        builder.setNegativeButton("Clear Data", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                database.clearRecords();
            }
        });
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        builder.show();
    }

    /**
     * Does the same as the STOP branch of the start button, and also moves startTime to now.
     * A stopwatch that is not running is left as it is.
     */
    public final void stopTimer() {
        if (startButton.getText().toString().contains("START")) return;
        startButton.setText("START");
        startTime = SystemClock.uptimeMillis();
        accumulatedTime = accumulatedTime + runningTime;
        if (handler == null) {
            return;
        }
        handler.removeCallbacks(tickRunnable);
    }


    /**
     * Clears the display and the total. The values drawn by the last tick are saved as a record
     * only if the stopwatch was running or the milliseconds part is above zero. A reset before any
     * start stores nothing, and so does a second reset, as saving clears the milliseconds part.
     */
    public final void resetTimer() {
        timeLayout.setVisibility(View.VISIBLE);
        hourView.setText("00");
        minView.setText("00");
        secView.setText("00");
        milView.setText("00");
        startTime = SystemClock.uptimeMillis();
        accumulatedTime = accumulatedTime + runningTime;
        handler.removeCallbacks(tickRunnable);
        // Zeroing the carried total means the next start counts from zero, since start also renews
        // startTime.
        accumulatedTime = 0;
        // The exact "STOP" label means the stopwatch was running; otherwise a nonzero milliseconds
        // part shows a stopped run that has not been saved yet.
        if (startButton.getText().toString().equals("STOP") || (milliSeconds > 0)) {
            database.insertRecord(String.valueOf(hours), String.valueOf(minutes), String.valueOf(seconds), String.valueOf(milliSeconds));
            milliSeconds = 0;
        }
        startButton.setText("START");
    }

    public StopwatchFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_timer, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops ticking while hidden; startTime is left untouched, so a running stopwatch shows
        // the paused time as elapsed once onResume posts the tick again.
        handler.removeCallbacks(tickRunnable);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (startButton.getText().toString().equals("STOP")) handler.postDelayed(tickRunnable, 0);
    }

    /**
     * Creates the fragment with an empty arguments bundle; nothing in this class reads it.
     */
    public static StopwatchFragment newInstance() {
        StopwatchFragment fragment = new StopwatchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One tick: for a total of 3725450 ms, seconds is 3725, minutes 62, hours 1, then minutes 2
     * and seconds 5, with 450 ms, drawn as 01, 02, 05 and 450.
     */
    public final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            runningTime = SystemClock.uptimeMillis() - startTime;
            totalTime = accumulatedTime + runningTime;

            seconds = (int) (totalTime / 1000);
            minutes = seconds / 60;
            hours = minutes / 60;
            minutes = minutes % 60;
            seconds = seconds % 60;
            milliSeconds = (int) (totalTime % 1000);

            minView.setText(String.format("%02d", minutes));
            secView.setText(String.format("%02d", seconds));
            // Milliseconds are drawn without padding, so 7 ms shows as "7".
            milView.setText(String.valueOf(milliSeconds));
            hourView.setText(String.format("%02d", hours));

            // Posting with no delay makes the tick run again as soon as the main looper is free,
            // until removeCallbacks is called.
            handler.postDelayed(this, 0);
            Log.d("length", "run: " + ((int) Math.log10(minutes) + 1));

            //notification
            if (notificationBuilder != null) {
                // Runs only once notificationBuilder has been set, and shows unpadded parts such
                // as 1:2:5:450.
                notificationBuilder.setContentText(hours + ":" + minutes + ":" + seconds + ":" + milliSeconds);
                notificationManager.notify(notificationId, notificationBuilder.build());

            }
        }
    };
}
