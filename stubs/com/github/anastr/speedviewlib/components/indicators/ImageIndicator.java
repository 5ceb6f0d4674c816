// Stand-in for the SpeedView library's (com.github.anastr.speedviewlib) ImageIndicator, which no
// registry here serves. Draws an upward-pointing image, turned to the speed.
package com.github.anastr.speedviewlib.components.indicators;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class ImageIndicator extends Indicator {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF dest = new RectF();

    public ImageIndicator(Context context, int drawableRes) {
        // BitmapFactory gives null for a vector drawable, so such a resource draws nothing here,
        // while the library takes a Drawable.
        bitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas, float degree, float cx, float cy, float radius) {
        if (bitmap == null || bitmap.getHeight() == 0) {
            return;
        }
        // The image is drawn across the dial, scaled to its diameter, and points up (270 degrees).
        float scale = 2 * radius / bitmap.getHeight();
        float halfW = bitmap.getWidth() * scale / 2f;
        dest.set(cx - halfW, cy - radius, cx + halfW, cy + radius);
        canvas.save();
        canvas.rotate(degree - 270f, cx, cy);
        canvas.drawBitmap(bitmap, null, dest, paint);
        canvas.restore();
    }
}
