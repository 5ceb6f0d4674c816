// Stand-in for the SpeedView library's (com.github.anastr.speedviewlib) AwesomeSpeedometer, which no
// registry here serves. A plain dial (see Speedometer); no animation.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.util.AttributeSet;

public class AwesomeSpeedometer extends Speedometer {

    private static final int ARC_COLOR = 0xFF4CAF50;

    public AwesomeSpeedometer(Context context) {
        super(context);
        // Only the arc colour sets this dial apart here, unlike the library's own design.
        setArcColor(ARC_COLOR);
    }

    public AwesomeSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setArcColor(ARC_COLOR);
    }
}
