/*
 * Renders a bitmap clipped to a rounded rectangle or an oval, with an optional border drawn along
 * the same shape. The bitmap is never drawn directly. It fills the shape through a BitmapShader,
 * and onBoundsChange places it by setting the shader's matrix from the bounds, border width and
 * scale type. Setters that change that placement re-run onBoundsChange; the rest only redraw.
 * fromDrawable turns any drawable into a bitmap first, so every source takes the same path.
 */
package com.evrotia.app.view;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView.ScaleType;

/**
 * Draws a bitmap with rounded corners (or as an oval) and a border, for RoundedImageView. FIT_XY
 * stretches the bitmap over the bounds; the other scale types fill them, centred and cropped.
 */
public class RoundedDrawable extends Drawable {

    private final Bitmap bitmap;
    /**
     * Its shader carries the bitmap, so whatever shape is drawn with this paint shows the picture
     * only inside that shape.
     */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ScaleType scaleType = ScaleType.FIT_XY;
    private float cornerRadius;
    private int borderWidth;
    private ColorStateList borderColor;
    private boolean oval;

    public RoundedDrawable(Bitmap bitmap, float cornerRadius, int borderWidth, ColorStateList borderColor, boolean oval) {
        this.bitmap = bitmap;
        // CLAMP repeats edge pixels past the bitmap's edge, so the shape stays filled even where
        // the mapped bitmap falls short of it.
        bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        borderPaint.setStyle(Paint.Style.STROKE);
        this.cornerRadius = cornerRadius;
        // The bitmap and shader are set first because setBorderWidth calls onBoundsChange, which
        // reads both.
        setBorderWidth(borderWidth);
        setBorderColor(borderColor);
        this.oval = oval;
    }

    /** Wraps the drawable's picture; a RoundedDrawable is returned as it is. */
    public static Drawable fromDrawable(Drawable drawable, float cornerRadius, int borderWidth, ColorStateList borderColor, boolean oval) {
        if (drawable instanceof RoundedDrawable) {
            return drawable;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Other drawables are painted into a new bitmap of their intrinsic size. Math.max(1,
            // ...) covers drawables that report -1, such as a ColorDrawable, because createBitmap
            // refuses sizes under 1.
            bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return new RoundedDrawable(bitmap, cornerRadius, borderWidth, borderColor, oval);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        // The stroke is centred on the rect's edge, so insetting by half the border keeps it
        // inside the bounds. A 4 px border on 100x100 bounds gives a rect from 2 to 98.
        rect.inset(borderWidth / 2f, borderWidth / 2f);
        Matrix matrix = new Matrix();
        float sx = rect.width() / bitmap.getWidth();
        float sy = rect.height() / bitmap.getHeight();
        if (scaleType == ScaleType.FIT_XY) {
            matrix.setScale(sx, sy);
        } else {
            // The larger scale covers the rect on both axes, and the excess is split evenly. A
            // 200x100 bitmap in a 96x96 rect gets scale 0.96, becomes 192 wide and shifts by -48.
            float scale = Math.max(sx, sy);
            matrix.setScale(scale, scale);
            matrix.postTranslate((rect.width() - bitmap.getWidth() * scale) / 2f, (rect.height() - bitmap.getHeight() * scale) / 2f);
        }
        // The rect's offset is added last, after scaling and centring, because the shader maps
        // bitmap coordinates to canvas coordinates.
        matrix.postTranslate(rect.left, rect.top);
        bitmapPaint.getShader().setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        if (oval) {
            canvas.drawOval(rect, bitmapPaint);
        } else {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, bitmapPaint);
        }
        if (borderWidth > 0) {
            // The border colour follows the drawable's state, such as pressed, and falls back to
            // the default colour; borderColor is needed whenever the width is above 0.
            borderPaint.setColor(borderColor.getColorForState(getState(), borderColor.getDefaultColor()));
            if (oval) {
                canvas.drawOval(rect, borderPaint);
            } else {
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        bitmapPaint.setColorFilter(filter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Rounded corners leave transparent pixels, so the drawable always reports itself as
        // translucent.
        return PixelFormat.TRANSLUCENT;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        // The scale type changes the shader matrix, so the placement is recomputed for the current
        // bounds.
        onBoundsChange(getBounds());
        invalidateSelf();
    }

    public void setCornerRadius(float cornerRadius) {
        // The radius is only read in draw, so redrawing is enough.
        this.cornerRadius = cornerRadius;
        invalidateSelf();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        // The inset in onBoundsChange depends on the border width, so the bitmap's placement is
        // recomputed.
        onBoundsChange(getBounds());
        invalidateSelf();
    }

    public void setBorderColor(ColorStateList borderColor) {
        this.borderColor = borderColor;
        invalidateSelf();
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidateSelf();
    }
}
