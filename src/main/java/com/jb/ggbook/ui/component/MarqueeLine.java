/*
 * One line of scrolling text for MarqueeText: the owner calls scroll to move it left by speed
 * pixels per step and draw to paint it at its current position. Once the whole text has passed the
 * left edge, x is below minus its width and the line restarts at the owner's WIDTH. setText
 * re-measures the width so the wrap point matches the new text.
 */
package com.jb.ggbook.ui.component;

import android.graphics.Canvas;
import android.graphics.Paint;

class MarqueeLine
{
    private float speed;
    String text;
    private float x;
    private float y;
    private float textWidth;
    private Paint paint;
    final MarqueeText owner;

    public MarqueeLine(final MarqueeText owner, final String text, final float x, final float y, final float speed)
    {
        super();
        this.owner = owner;
        this.text = text;
        this.x = x;
        this.y = y;
        this.speed = speed;
        this.paint = new Paint();
        this.paint.setColor(-13092034);
        this.paint.setTextSize(owner.SIZEY);
        this.paint.setAntiAlias(true);
        this.textWidth = this.paint.measureText(text);
    }

    public void scroll()
    {
        this.x -= this.speed;
        if (this.x < -this.textWidth)
        {
            this.x = this.owner.WIDTH;
        }
    }

    public void draw(final Canvas canvas)
    {
        canvas.drawText(this.text, this.x, this.y, this.paint);
    }

    public void setText(final String text)
    {
        this.text = text;
        this.textWidth = this.paint.measureText(this.text);
    }
}
