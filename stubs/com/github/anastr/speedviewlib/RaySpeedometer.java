// Stand-in for the SpeedView library's (com.github.anastr.speedviewlib) RaySpeedometer, which no
// registry here serves. A plain dial (see Speedometer); no animation.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.util.AttributeSet;

public class RaySpeedometer extends Speedometer {

    private static final int ARC_COLOR = 0xFFFFC107;

    public RaySpeedometer(Context context) {
        super(context);
        // Only the arc colour sets this dial apart here, unlike the library's own design.
        setArcColor(ARC_COLOR);
    }

    public RaySpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setArcColor(ARC_COLOR);
    }
}
