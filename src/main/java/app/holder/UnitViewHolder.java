/*
 * Finds the text and container views of one unit spinner row once, in the constructor, so an
 * adapter can reuse them.
 */
package app.holder;

import android.view.View;
import android.widget.TextView;

import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.R;

/**
 * Views of one row of the unit spinner.
 */
public class UnitViewHolder {

    public TextView text;
    public View container;

    public UnitViewHolder(View view) {
        text = view.findViewById(R.id.text);
        container = view.findViewById(R.id.container);
    }
}
