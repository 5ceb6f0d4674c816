/*
 * Holds the icon, name, arrow and container views of the closed vehicle spinner's row, found once
 * from the given view; the arrow is the one view the open rows lack.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.R;

/**
 * Views of the closed vehicle spinner's row.
 */
public class VehicleSelectedViewHolder {

    public ImageView icon;
    public TextView name;
    public ImageView arrow;
    public View container;

    public VehicleSelectedViewHolder(View view) {
        icon = view.findViewById(R.id.icon);
        name = view.findViewById(R.id.name);
        arrow = view.findViewById(R.id.arrow);
        container = view.findViewById(R.id.container);
    }
}
