// Stand-in for the BoxedVerticalSeekBar library's (abak.tr.com.boxedverticalseekbar) BoxedVertical,
// which no registry here serves. A vertical slider: top is max, bottom is 0.
package abak.tr.com.boxedverticalseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BoxedVertical extends View {

    public interface OnValuesChangeListener {
        void onPointsChanged(BoxedVertical boxedVertical, int points);

        void onStartTrackingTouch(BoxedVertical boxedVertical);

        void onStopTrackingTouch(BoxedVertical boxedVertical);
    }

    private int max = 100;
    private int value = 0;
    private OnValuesChangeListener listener;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BoxedVertical(Context context) {
        super(context);
        init();
    }

    /**
     * Passes attrs only to View and reads none of the library's custom layout attributes, such as
     * its maximum or colours, so values set in XML have no effect here, unlike the library, which
     * applies them.
     */
    public BoxedVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        backgroundPaint.setColor(Color.DKGRAY);
        fillPaint.setColor(Color.WHITE);
    }

    public void setMax(int max) {
        this.max = max;
        if (value > max) {
            value = max;
        }
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public int getValue() {
        return value;
    }

    public void setOnBoxedPointsChangeListener(OnValuesChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateFromTouch(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void updateFromTouch(float y) {
        int height = getHeight();
        if (height <= 0) {
            return;
        }
        float fraction = 1f - y / height;
        value = Math.max(0, Math.min(max, Math.round(fraction * max)));
        invalidate();
        if (listener != null) {
            listener.onPointsChanged(this, value);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        if (max > 0) {
            float top = height - height * (float) value / max;
            canvas.drawRect(0, top, width, height, fillPaint);
        }
    }
}
