// Stand-in for the SpeedView library's (com.github.anastr.speedviewlib) Gauge base class,
// which no registry here serves. Keeps the range, the ticks, the unit and the speed.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Gauge extends View {

    private float minSpeed = 0f;
    private float maxSpeed = 100f;
    private float speed = 0f;
    private String unit = "Km/h";
    private boolean withTremble = true;
    private final List<Float> ticks = new ArrayList<>();

    public Gauge(Context context) {
        super(context);
    }

    public Gauge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinSpeed(float minSpeed) {
        // There is no check that min stays below max here; the library rejects such a range.
        this.minSpeed = minSpeed;
        setSpeedAt(speed);
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
        setSpeedAt(speed);
    }

    public float getMinSpeed() {
        return minSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    /** Moves the gauge to the speed at once, kept within [minSpeed, maxSpeed]. */
    public void setSpeedAt(float speed) {
        this.speed = Math.max(minSpeed, Math.min(maxSpeed, speed));
        invalidate();
    }

    public float getSpeed() {
        return speed;
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    public String getUnit() {
        return unit;
    }

    /** Only stored: this stand-in does not animate. */
    public void setWithTremble(boolean withTremble) {
        this.withTremble = withTremble;
    }

    public boolean isWithTremble() {
        return withTremble;
    }

    public void setTicks(Float... ticks) {
        setTicks(Arrays.asList(ticks));
    }

    public void setTicks(List<Float> ticks) {
        this.ticks.clear();
        this.ticks.addAll(ticks);
        invalidate();
    }

    public List<Float> getTicks() {
        return new ArrayList<>(ticks);
    }
}
