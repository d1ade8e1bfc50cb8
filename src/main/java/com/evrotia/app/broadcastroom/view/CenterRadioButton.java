package com.evrotia.app.broadcastroom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * RadioButton for tabs: its button drawable is drawn centred (the tab's own background and text
 * stay as they are) instead of at the left edge.
 */
public class CenterRadioButton extends RadioButton {
	private Drawable centerDrawable;

	public CenterRadioButton(Context context) {
		super(context);
	}

	public CenterRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setButtonDrawable(Drawable d) {
		centerDrawable = d;
		super.setButtonDrawable(null);
		refreshDrawableState();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (centerDrawable != null && centerDrawable.isStateful()) {
			centerDrawable.setState(getDrawableState());
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (centerDrawable != null) {
			int w = centerDrawable.getIntrinsicWidth(), h = centerDrawable.getIntrinsicHeight();
			int left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
			centerDrawable.setBounds(left, top, left + w, top + h);
			centerDrawable.draw(canvas);
		}
	}
}
