/*
 * A custom view that draws a rim circle, an arc bar over it, a filled inner circle and centred
 * lines of text. When not spinning, progress is the arc's sweep in degrees, drawn from the top.
 * When spinning, a Handler message loop advances the start angle of an arc of fixed length and
 * redraws on each tick. Styled attributes are read once in the two-argument constructor. Bounds
 * and paints are built only in onAttachedToWindow, so later width, colour and text-size setters
 * change nothing on screen until the view is attached again.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.evrotia.app.news.ResourceStyleables;

public class ProgressWheel extends View {

  /**
   * Both radii are recalculated from the layout width in calculateBounds. barRadius is the radius
   * of the filled inner circle.
   */
  private int     circleRadius  = 100;
  private int     barRadius     = 80;
  private int     barLength     = 60;
  private int     barWidth      = 20;
  private int     rimWidth      = 20;
  private int     textSize      = 20;
  private int     paddingTop    = 5;
  private int     paddingBottom = 5;
  private int     paddingLeft   = 5;
  private int     paddingRight  = 5;
  private int     barColor      = 0xAA000000;
  private int     circleColor   = 0x00000000;
  private int     rimColor      = 0xAADDDDDD;
  private int     textColor     = 0xFF000000;

  private Paint   barPaint      = new Paint();
  private Paint   circlePaint   = new Paint();
  private Paint   rimPaint      = new Paint();
  private Paint   textPaint     = new Paint();

  private RectF   outerBounds   = new RectF();
  private RectF   circleBounds  = new RectF();

  /**
   * Each message invalidates the view. While spinning is true, the handler adds spinSpeed to
   * progress and posts message 0 again after delayMillis, so one posted message keeps the loop
   * running until stopSpinning removes it.
   */
  private Handler handler       = new Handler() {
                                  @Override
                                  public void handleMessage(Message msg) {
                                    invalidate();
                                    if (ProgressWheel.this.spinning) {
                                      progress += spinSpeed;
                                      // Progress wraps only after passing 360. With speed 2, the
                                      // sequence 358 → 360 → 362 becomes 0 on the next tick.
                                      if (progress > 360)
                                        progress = 0;
                                      handler.sendEmptyMessageDelayed(0, delayMillis);
                                    }
                                  };
                                };

  private int     progress      = 0;
  private int     spinSpeed     = 2;
  private int     delayMillis   = 0;
  boolean         spinning      = false;
  private String  text          = "";
  private String[] textLines    = {};

  private AttributeSet attributes;

  /**
   * This constructor reads no attributes, so every field keeps its default.
   */
  public ProgressWheel(Context context) {
    super(context);
  }

  public ProgressWheel(Context context, AttributeSet attrs) {
    super(context, attrs);
    attributes = attrs;

    // The TypedArray is recycled right after parsing, because the platform pools these arrays.
    TypedArray typedArray = context.obtainStyledAttributes(attrs,
        ResourceStyleables.Styleable.ProgressWheel);
    parseAttributes(typedArray);
    typedArray.recycle();
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    calculateBounds();
    initPaints();
    invalidate();
  }

  private void initPaints() {
    barPaint.setColor(barColor);
    barPaint.setAntiAlias(true);
    barPaint.setStyle(Paint.Style.STROKE);
    barPaint.setStrokeWidth(barWidth);

    rimPaint.setColor(rimColor);
    rimPaint.setAntiAlias(true);
    rimPaint.setStyle(Paint.Style.STROKE);
    rimPaint.setStrokeWidth(rimWidth);

    circlePaint.setColor(circleColor);
    circlePaint.setAntiAlias(true);
    circlePaint.setStyle(Paint.Style.FILL);

    textPaint.setColor(textColor);
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setAntiAlias(true);
    textPaint.setTextSize(textSize);
  }

  private void calculateBounds() {
    paddingTop = super.getPaddingTop();
    paddingBottom = super.getPaddingBottom();
    paddingLeft = super.getPaddingLeft();
    paddingRight = super.getPaddingRight();

    // The raw layout params width and height are used as pixel sizes, so the view needs exact
    // dimensions. MATCH_PARENT or WRAP_CONTENT would give negative bounds.
    outerBounds = new RectF(paddingLeft, paddingTop, this.getLayoutParams().width - paddingRight,
        this.getLayoutParams().height - paddingBottom);
    // The arc rectangle is inset by barWidth on each side of the padding. With width 200, padding
    // 5 and barWidth 20, the left edge is 25 and the right edge is 200 - 5 - 20 = 175.
    circleBounds = new RectF(paddingLeft + barWidth, paddingTop + barWidth, this
        .getLayoutParams().width - paddingRight - barWidth, this.getLayoutParams().height
        - paddingBottom - barWidth);

    // With the same numbers, circleRadius = (200 - 5 - 20) / 2 = 87 and barRadius = 87 - 20 + 1 =
    // 68.
    circleRadius = (this.getLayoutParams().width - paddingRight - barWidth) / 2;
    barRadius = circleRadius - barWidth + 1;
  }

  // Attribute indices follow the order of the ProgressWheel styleable array
  private void parseAttributes(TypedArray a) {
    // Each read falls back to the field's current default when the attribute is absent. Dimensions
    // are converted for screen density and truncated to int, and this applies to spinSpeed too.
    barWidth = (int) a.getDimension(ResourceStyleables.Styleable.ProgressWheel_barWidth, barWidth);
    rimWidth = (int) a.getDimension(ResourceStyleables.Styleable.ProgressWheel_rimWidth, rimWidth);
    spinSpeed = (int) a.getDimension(ResourceStyleables.Styleable.ProgressWheel_spinSpeed, spinSpeed);
    delayMillis = a.getInteger(ResourceStyleables.Styleable.ProgressWheel_delayMillis, delayMillis);
    // A negative delay is raised to 0, which re-posts each tick with no delay.
    if (delayMillis < 0)
      delayMillis = 0;

    barColor = a.getColor(ResourceStyleables.Styleable.ProgressWheel_barColor, barColor);

    barLength = (int) a.getDimension(ResourceStyleables.Styleable.ProgressWheel_barLength, barLength);
    textSize = (int) a.getDimension(ResourceStyleables.Styleable.ProgressWheel_pTextSize, textSize);
    textColor = a.getColor(ResourceStyleables.Styleable.ProgressWheel_pTextColor, textColor);
    rimColor = a.getColor(ResourceStyleables.Styleable.ProgressWheel_rimColor, rimColor);

    circleColor = a.getColor(ResourceStyleables.Styleable.ProgressWheel_circleColor, circleColor);

  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // This draws the rim as a full circle; a start angle of 360 is the same as 0.
    canvas.drawArc(circleBounds, 360, 360, false, rimPaint);
    if (spinning) {
      // Canvas angles run clockwise from three o'clock, so -90 is twelve o'clock. The spinning arc
      // has a fixed length of barLength degrees, and its start moves with progress.
      canvas.drawArc(circleBounds, progress - 90, barLength, false, barPaint);
    } else {
      // When not spinning, progress is the sweep, so a progress of 90 draws a quarter circle from
      // the top.
      canvas.drawArc(circleBounds, -90, progress, false, barPaint);
    }
    // With the defaults (width 200, padding 5, rim and bar 20), the centre x is 150 / 2 + 20 + 5 =
    // 100.
    canvas.drawCircle(circleBounds.width() / 2 + rimWidth + paddingLeft,
        circleBounds.height() / 2 + rimWidth + paddingTop, barRadius, circlePaint);

    // Baselines are spread around the vertical middle. For 3 lines, textSize 20 and height 200,
    // they fall at 100 - 20 + 0, 20 and 40, giving 80, 100 and 120. Each line is centred across
    // the view using half its measured width.
    int offsetNum = 0;
    for (String line : textLines) {
      float offset = textPaint.measureText(line) / 2;
      canvas.drawText(line, getWidth() / 2 - offset,
          getHeight() / 2 + textSize * offsetNum - (textLines.length - 1) * (textSize / 2),
          textPaint);
      offsetNum++;
    }
  }

  /**
   * The pending tick is removed so the loop ends. There is no invalidate here, so the last frame
   * stays on screen until the next redraw.
   */
  public void stopSpinning() {
    spinning = false;
    progress = 0;
    handler.removeMessages(0);
  }

  public void startSpinning() {
    spinning = true;
    handler.sendEmptyMessage(0);
  }

  /**
   * The setters below only store values. barLength, spinSpeed and delayMillis are read on each
   * draw or tick, and the others take effect at the next attach.
   */
  public void setBarLength(int barLength) {
    this.barLength = barLength;
  }

  public void setBarWidth(int barWidth) {
    this.barWidth = barWidth;
  }

  public void setTextSize(int textSize) {
    this.textSize = textSize;
  }

  /**
   * The padding getters return values captured from the superclass at attach time, or 5 before
   * then.
   */
  @Override
  public int getPaddingTop() {
    return paddingTop;
  }

  @Override
  public int getPaddingBottom() {
    return paddingBottom;
  }

  @Override
  public int getPaddingLeft() {
    return paddingLeft;
  }

  @Override
  public int getPaddingRight() {
    return paddingRight;
  }

  public void setBarColor(int barColor) {
    this.barColor = barColor;
  }

  public void setRimColor(int rimColor) {
    this.rimColor = rimColor;
  }

  public void setTextColor(int textColor) {
    this.textColor = textColor;
  }

  public void setSpinSpeed(int spinSpeed) {
    this.spinSpeed = spinSpeed;
  }

  public void setRimWidth(int rimWidth) {
    this.rimWidth = rimWidth;
  }

  public void setDelayMillis(int delayMillis) {
    this.delayMillis = delayMillis;
  }

}
