// Stand-in for the SpeedView library's (com.github.anastr.speedviewlib) PointerSpeedometer, which no
// registry here serves. A plain dial (see Speedometer); no animation.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.util.AttributeSet;

public class PointerSpeedometer extends Speedometer {

    private static final int ARC_COLOR = 0xFF00BCD4;

    public PointerSpeedometer(Context context) {
        super(context);
        // Only the arc colour sets this dial apart here, unlike the library's own design.
        setArcColor(ARC_COLOR);
    }

    public PointerSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setArcColor(ARC_COLOR);
    }
}
