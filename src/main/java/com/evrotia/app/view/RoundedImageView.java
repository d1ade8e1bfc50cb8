/*
 * An ImageView that wraps each image, and the background when wrapBackground is true, in a
 * RoundedDrawable that carries the corner radius, border width, border colour and oval flag.
 * Setters store the new value and push it into whichever wrapped drawables exist, so later changes
 * reach images already shown. The requested scale type is kept here and given to the drawables,
 * while the ImageView itself uses FIT_XY for every type except MATRIX and leaves the scaling to
 * the drawable.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.evrotia.app.data.ThemeHelper;

public class RoundedImageView extends ImageView {
  private static final ScaleType[] scaleTypes = { ScaleType.MATRIX, ScaleType.FIT_XY,
      ScaleType.FIT_START, ScaleType.FIT_CENTER, ScaleType.FIT_END, ScaleType.CENTER,
      ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE, };

  private ScaleType scaleType;
  private Drawable   backgroundDrawable;
  private Drawable   imageDrawable;
  private boolean    wrapBackground = false;
  private boolean    oval           = false;
  private int        cornerRadius   = 0;
  private int        borderWidth    = 0;
  private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);

  public RoundedImageView(Context context) {
    super(context);
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // ThemeHelper is applied on every draw pass, after the superclass has drawn the image.
    ThemeHelper.applyTheme(this);
  }

  @Override
  public void setScaleType(ScaleType scaleType) {
    // A null type is rejected before any state changes.
    if (scaleType == null) {
      throw new NullPointerException();
    }

    // Setting the same type again does nothing, so there is no relayout.
    if (this.scaleType != scaleType) {
      this.scaleType = scaleType;

      // Every type except MATRIX is set on the ImageView as FIT_XY, so the view gives the drawable
      // its full bounds and the RoundedDrawable applies the requested type itself. MATRIX passes
      // through unchanged.
      switch (scaleType) {
        case CENTER:
        case CENTER_CROP:
        case CENTER_INSIDE:
        case FIT_CENTER:
        case FIT_START:
        case FIT_END:
        case FIT_XY:
          super.setScaleType(ScaleType.FIT_XY);
          break;
        default:
          super.setScaleType(scaleType);
          break;
      }

      // The new type is pushed into both wrapped drawables, so they follow it without being
      // rebuilt.
      if (imageDrawable instanceof RoundedDrawable && ((RoundedDrawable) imageDrawable)
          .getScaleType() != scaleType) {
        ((RoundedDrawable) imageDrawable).setScaleType(scaleType);
      }
      if (backgroundDrawable instanceof RoundedDrawable && ((RoundedDrawable) backgroundDrawable)
          .getScaleType() != scaleType) {
        ((RoundedDrawable) backgroundDrawable).setScaleType(scaleType);
      }

      // The drawing cache is switched off, and a new layout and redraw are requested, so the new
      // scaling shows.
      setWillNotCacheDrawing(true);
      requestLayout();
      invalidate();
    }
  }

  @Override
  public ScaleType getScaleType() {
    return scaleType;
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    // A non-null drawable is wrapped and then given every current setting; null clears the image.
    // The superclass receives the wrapper, not the original drawable.
    if (drawable != null) {
      imageDrawable = RoundedDrawable.fromDrawable(drawable, cornerRadius, borderWidth, borderColor,
          oval);
      applyDrawableParams((RoundedDrawable) imageDrawable);
    } else {
      imageDrawable = null;
    }

    super.setImageDrawable(imageDrawable);
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
    if (bm != null) {
      // A bitmap is wrapped directly in a new RoundedDrawable with the same settings.
      imageDrawable = new RoundedDrawable(bm, cornerRadius, borderWidth, borderColor, oval);
      applyDrawableParams((RoundedDrawable) imageDrawable);
    } else {
      imageDrawable = null;
    }

    super.setImageDrawable(imageDrawable);
  }

  @Override
  @SuppressWarnings("deprecation")
  public void setBackground(Drawable background) {
    // This goes through the deprecated method, so both background entry points share the same
    // wrapping logic.
    setBackgroundDrawable(background);
  }

  /**
   * This copies all five current settings onto a drawable, so a new wrapper matches the view's
   * state.
   */
  private void applyDrawableParams(RoundedDrawable target) {
    target.setScaleType(scaleType);
    target.setCornerRadius((float) cornerRadius);
    target.setBorderWidth(borderWidth);
    target.setBorderColor(borderColor);
    target.setOval(oval);
  }

  @Override
  @Deprecated
  public void setBackgroundDrawable(Drawable background) {
    // The background is wrapped only when wrapBackground is true; otherwise it is stored and
    // passed on unchanged.
    if (wrapBackground && background != null) {
      backgroundDrawable = RoundedDrawable.fromDrawable(background, cornerRadius, borderWidth,
          borderColor, oval);
      applyDrawableParams((RoundedDrawable) backgroundDrawable);
    } else {
      backgroundDrawable = background;
    }

    super.setBackgroundDrawable(backgroundDrawable);
  }

  public void setCornerRadius(int cornerRadius) {
    // Only a real change is pushed to the image drawable, and to the background only when
    // backgrounds are wrapped.
    if (this.cornerRadius != cornerRadius) {
      this.cornerRadius = cornerRadius;

      if (imageDrawable instanceof RoundedDrawable) {
        ((RoundedDrawable) imageDrawable).setCornerRadius((float) cornerRadius);
      }
      if (wrapBackground && backgroundDrawable instanceof RoundedDrawable) {
        ((RoundedDrawable) backgroundDrawable).setCornerRadius((float) cornerRadius);
      }
    }
  }

  public void setBorderWidth(int borderWidth) {
    if (this.borderWidth != borderWidth) {
      this.borderWidth = borderWidth;

      if (imageDrawable instanceof RoundedDrawable) {
        ((RoundedDrawable) imageDrawable).setBorderWidth(borderWidth);
      }
      if (wrapBackground && backgroundDrawable instanceof RoundedDrawable) {
        ((RoundedDrawable) backgroundDrawable).setBorderWidth(borderWidth);
      }

      invalidate();
    }
  }

  public void setBorderColor(int borderColor) {
    setBorderColor(ColorStateList.valueOf(borderColor));
  }

  public void setBorderColor(ColorStateList borderColor) {
    // A null colour list is stored as black.
    if (this.borderColor.equals(borderColor) == false) {
      this.borderColor = (borderColor != null
          ? borderColor
          : ColorStateList.valueOf(Color.BLACK));

      if (imageDrawable instanceof RoundedDrawable) {
        ((RoundedDrawable) imageDrawable).setBorderColor(borderColor);
      }
      if (wrapBackground && backgroundDrawable instanceof RoundedDrawable) {
        ((RoundedDrawable) backgroundDrawable).setBorderColor(borderColor);
      }

      // Redrawing is skipped when the border has zero width, since the colour is not visible then.
      if (this.borderWidth > 0) {
        invalidate();
      }
    }
  }

  @Override
  public void setImageResource(int resId) {
    // The superclass turns the resource into a plain drawable. Passing it back through
    // setImageDrawable wraps it like any other image.
    super.setImageResource(resId);
    setImageDrawable(getDrawable());
  }
}
