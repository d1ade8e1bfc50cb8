/*
 * Text view that shrinks its font so the current text, measured as a single line, fits its width,
 * but not below a minimum size. Each text change, width change or measure pass calls resizeText.
 * resizeText starts from the size the view had at construction and, if the text is too wide,
 * binary searches for a smaller pixel size on a separate Paint copy, leaving the view's own paint
 * untouched until setTextSize.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class AutofitTextView extends TextView {
	// Off screen paint used to measure text
	private Paint paint;

	// Original text size
	private float originalTextSize;

	// How precise we want to be when reaching the target textWidth size
	private float precision;

	public AutofitTextView(final Context context) {
		super(context);

		init();
	}

	public AutofitTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		minTextSize = 8.0f;
		originalTextSize = getTextSize();
		precision = 0.5f;
		paint = new Paint();
	}

	/**
	 * Re size the font so the specified text fits in the text box assuming the text box is the specified width.
	 */
	private void resizeText(final String text, final int textWidth) {
		// Before layout the width is 0, so calls made that early stop here without touching paint.
		if (textWidth <= 0) {
			return;
		}
		final Context context = getContext();
		Resources r = Resources.getSystem();

		// Padding is subtracted so only the content area counts.
		final int targetWidth = textWidth - getPaddingLeft() - getPaddingRight();
		float high = originalTextSize;
		float low = 0;
		// Starting from the original size on every pass lets text grow back when the view widens.
		float textSize = originalTextSize;

		if (context != null) {
			r = context.getResources();
		}

		paint.set(getPaint());
		paint.setTextSize(textSize);

		// Text that already fits keeps the original size; setTextSize below restores it if an
		// earlier pass shrank it.
		if (paint.measureText(text) > targetWidth) {
			textSize = findTextSize(r, text, targetWidth, low, high);
			if (textSize < minTextSize) {
				textSize = minTextSize;
			}
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	/**
	 * Binary search between low and high. Example: original 40px, target 200px, text 300px wide at
	 * 40. The range halves from 40 to 20, 10, 5, 2.5, 1.25, 0.625, then 0.3125. That is under
	 * precision 0.5, so low is returned. Each step keeps the half on the side of targetWidth.
	 */
	private float findTextSize(final Resources resources, final String text, final float targetWidth, final float low, final float high) {
		final float mid = (low + high) / 2;
		// applyDimension with COMPLEX_UNIT_PX returns mid unchanged, so every size stays in
		// pixels.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, resources.getDisplayMetrics()));

		final float textWidth = paint.measureText(text);
		if (high - low < precision) {
			return low;
		} else if (textWidth > targetWidth) {
			return findTextSize(resources, text, targetWidth, low, mid);
		} else if (textWidth < targetWidth) {
			return findTextSize(resources, text, targetWidth, mid, high);
		}
		// Reached only when the measured width equals targetWidth exactly.
		return mid;
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		super.onTextChanged(text, start, before, after);
		resizeText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Height-only changes skip the resize.
		if (w != oldw) {
			resizeText(getText().toString(), w);
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Sizes against the width the parent offers, which can differ from the final width.
		final int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		resizeText(getText().toString(), parentWidth);
	}

	// Minimum text size for this text view
	private float minTextSize;
}
