// Stand-in for the SpeedView library's (com.github.anastr.speedviewlib) Speedometer, which no
// registry here serves. Draws a plain dial: a dark face, so that its white text shows on any
// background, an arc, the tick values, the indicator and the speed.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.anastr.speedviewlib.components.indicators.Indicator;

import java.util.List;

public abstract class Speedometer extends Gauge {

    /** The dial runs clockwise from START_DEGREE (bottom left) over SWEEP_DEGREES. */
    private static final float START_DEGREE = 135f;
    /**
     * Start and sweep are fixed here, where the library lets each dial set its start and end
     * degrees.
     */
    private static final float SWEEP_DEGREES = 270f;
    private static final int FACE_COLOR = 0xFF212121;

    private Indicator indicator;
    private final Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public Speedometer(Context context) {
        super(context);
        init();
    }

    public Speedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        facePaint.setColor(FACE_COLOR);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(8 * density);
        arcPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(3 * density);
    }

    protected void setArcColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    public void setIndicator(Indicator indicator) {
        this.indicator = indicator;
        invalidate();
    }

    public Indicator getIndicator() {
        return indicator;
    }

    /** The dial angle (degrees, clockwise from 3 o'clock) at which a speed sits. */
    public float getDegreeAtSpeed(float speed) {
        float range = getMaxSpeed() - getMinSpeed();
        float fraction = range <= 0 ? 0f : (speed - getMinSpeed()) / range;
        return START_DEGREE + fraction * SWEEP_DEGREES;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - arcPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }

        canvas.drawCircle(cx, cy, radius, facePaint);
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcRect, START_DEGREE, SWEEP_DEGREES, false, arcPaint);

        float tickRadius = radius - arcPaint.getStrokeWidth() - textPaint.getTextSize();
        List<Float> ticks = getTicks();
        for (Float tick : ticks) {
            double angle = Math.toRadians(getDegreeAtSpeed(tick));
            float x = cx + (float) (tickRadius * Math.cos(angle));
            float y = cy + (float) (tickRadius * Math.sin(angle)) + textPaint.getTextSize() / 3f;
            canvas.drawText(String.valueOf(Math.round(tick)), x, y, textPaint);
        }

        float degree = getDegreeAtSpeed(getSpeed());
        if (indicator != null) {
            indicator.draw(canvas, degree, cx, cy, radius);
        } else {
            double angle = Math.toRadians(degree);
            float length = radius * 0.8f;
            canvas.drawLine(cx, cy, cx + (float) (length * Math.cos(angle)),
                    cy + (float) (length * Math.sin(angle)), linePaint);
        }

        canvas.drawText(Math.round(getSpeed()) + " " + getUnit(), cx, cy + radius * 0.6f, textPaint);
    }
}
