/*
 * Finds the icon, name and container views of one open vehicle spinner row once, in the
 * constructor, and keeps them in public fields so the row need not be searched again.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.R;

/**
 * Views of one row of the open vehicle spinner.
 */
public class VehicleDropdownViewHolder {

    public ImageView icon;
    public TextView name;
    public View container;

    public VehicleDropdownViewHolder(View view) {
        icon = view.findViewById(R.id.icon);
        name = view.findViewById(R.id.name);
        container = view.findViewById(R.id.container);
    }
}
