// Stand-in for the SpeedView library's (com.github.anastr.speedviewlib) Indicator, which no
// registry here serves. The thing a Speedometer draws turned to the current speed.
package com.github.anastr.speedviewlib.components.indicators;

import android.graphics.Canvas;

public abstract class Indicator {

    /**
     * Draws the indicator pointing at degree (clockwise from 3 o'clock) around the dial's
     * centre (cx, cy) of the given radius.
     */
    public abstract void draw(Canvas canvas, float degree, float cx, float cy, float radius);
}
