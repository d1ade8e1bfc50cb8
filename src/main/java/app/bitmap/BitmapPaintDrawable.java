/*
 * Drawable that paints one bitmap at the canvas origin through a single Paint, reporting the
 * bitmap's pixel size as its intrinsic and minimum size. Alpha and color filter changes go into
 * that Paint, so they affect every later draw.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class BitmapPaintDrawable extends Drawable {

    protected Bitmap bitmap;
    protected int width;
    protected int height;

    protected Paint paint;


    /**
     * A null bitmap gives a size of 0 by 0; dithering and bitmap filtering are enabled once here.
     */
    public BitmapPaintDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (null != this.bitmap) {
            width = this.bitmap.getWidth();
            height = this.bitmap.getHeight();
        } else {
            width = 0;
            height = 0;
        }

        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn at 0,0 without scaling to the bounds; a null or recycled bitmap draws nothing.
        if (null != bitmap && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the bitmap's contents.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }


    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getMinimumWidth() {
        return width;
    }

    @Override
    public int getMinimumHeight() {
        return height;
    }
}
