/*
 * Draws a full-screen overlay of images and text lines from a DrawState array and reports taps and
 * its first draw to a ClickStartCallback. The constructor resolves each entry's resource id, held
 * in its width field, into a Drawable or String stored in data. onLayout turns each image's
 * anchor, offsets and size into bounds, and onDraw paints images and text in array order, so later
 * entries cover earlier ones. onClick and onDraw share the isNotifyStart flag, so onStart fires at
 * most once, and only if no tap came first.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public class TeachingPageView extends View implements View.OnClickListener {

	/**
	 * Each entry's flag picks its kind: 0 is an image, 2 is text, and every other value is skipped
	 * in each pass.
	 */
	private DrawState[] teachingObjects = null;

	private Paint paint = null;

	private ClickStartCallback listener = null;
	
	/**
	 * Set by the first draw or the first tap; once it is true, onStart is not called again.
	 */
	private boolean isNotifyStart = false;

	public TeachingPageView(Context context, DrawState[] teachings, int bg, ClickStartCallback callback) {
		super(context);
		this.teachingObjects = teachings;
		this.listener = callback;
		super.setBackgroundColor(bg);
		super.setOnClickListener(this);
		init();
	}

	private void init() {
		if (null == teachingObjects) {
			return;
		}
		int number = teachingObjects.length;
		// With a null or empty array, neither the paint nor the layout params are created, and
		// onDraw returns before it would use the paint.
		if (0 != number) {
			Resources res = super.getResources();
			for (int i = 0; i < number; ++i) {
				DrawState target = teachingObjects[i];
				switch (target.flag) {
				case 0: { // image
					// For images, the width field holds a drawable resource id; if getDrawable
					// returns null, data is left as it was.
					Drawable img = res.getDrawable(target.width);
					if (null == img) {
						break;
					}
					target.data = img;
					break;
				}

				case 2: // text
					// For text, the width field holds a string resource id; the string is drawn
					// later at left and top.
					target.data = res.getString(target.width);

					break;

				default:
					break;
				}
			}
			// One white paint with the default text size serves every text entry.
			paint = new Paint();
			paint.setColor(0xffffffff);
			// FILL_PARENT in both directions makes the overlay cover its whole parent.
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			super.setLayoutParams(lp);
		}
	}

	@Override
	public void onClick(View v) {
		if (null == listener) {
			return;
		}
		isNotifyStart = true;
		listener.onClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (null == teachingObjects) {
			return;
		}
		int number = teachingObjects.length;
		if (0 == number) {
			return;
		}
		// The first draw with entries present counts as the page starting; a tap before any draw
		// has already set the flag, so onStart is then skipped.
		if(null != listener && !isNotifyStart){
			isNotifyStart = true;
			listener.onStart();
		}
		for (int i = 0; i < number; ++i) {
			DrawState target = teachingObjects[i];
			switch (target.flag) {
			case 0: { // image
				Drawable img = (Drawable) target.data;
				img.draw(canvas);

				break;
			}
			case 2: // text
				// Canvas.drawText takes y as the baseline, so top places the text's baseline, not
				// its top edge.
				canvas.drawText((String) target.data, target.left, target.top, paint);
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (null == teachingObjects) {
			return;
		}
		final int number = teachingObjects.length;
		for (int i = 0; i < number; ++i) {
			DrawState target = teachingObjects[i];
			switch (target.flag) {
			case 0: { // image
				// The height field picks the anchor corner, and left and top are offsets from that
				// corner's edges. The right and bottom fields give width and height, either in
				// pixels or as the WRAP_CONTENT or FILL_PARENT constants.
				Drawable img = (Drawable) target.data;
				int l, t, r, b;
				if (53 == target.height) { // Gravity.TOP | Gravity.RIGHT
					r = right - target.left;
					t = target.top;

					// Resolved sizes are written back into right and bottom, so the next layout
					// takes the fixed-size branch. Example: right 480, left offset 10 and a
					// drawable minimum width of 100 give r 470 and l 370, and right becomes 100.
					if (ViewGroup.LayoutParams.WRAP_CONTENT == target.right) {
						int width = img.getMinimumWidth();
						target.right = width;
						l = r - width;
					} else if (ViewGroup.LayoutParams.FILL_PARENT == target.right) {
						// Filling from a right anchor stretches the image from x 0 to r, and r is
						// stored as its width.
						target.right = r;
						l = 0;
					} else {
						l = r - target.right;
					}

					if (ViewGroup.LayoutParams.WRAP_CONTENT == target.bottom) {
						int height = img.getMinimumHeight();
						target.bottom = height;
						b = t + target.bottom;
					} else if (ViewGroup.LayoutParams.FILL_PARENT == target.bottom) {
						target.bottom = bottom - t;
						b = bottom;
					} else {
						b = t + target.bottom;
					}
				} else if (85 == target.height) { // Gravity.BOTTOM | Gravity.RIGHT
					r = right - target.left;
					b = bottom - target.top;

					if (ViewGroup.LayoutParams.WRAP_CONTENT == target.right) {
						int width = img.getMinimumWidth();
						target.right = width;
						l = r - width;
					} else if (ViewGroup.LayoutParams.FILL_PARENT == target.right) {
						target.right = r;
						l = 0;
					} else {
						l = r - target.right;
					}

					if (ViewGroup.LayoutParams.WRAP_CONTENT == target.bottom) {
						int height = img.getMinimumHeight();
						target.bottom = height;
						t = b - target.bottom;
					} else if (ViewGroup.LayoutParams.FILL_PARENT == target.bottom) {
						target.bottom = b;
						t = 0;
					} else {
						t = b - target.bottom;
					}
				} else if (83 == target.height) { // Gravity.BOTTOM | Gravity.LEFT
					l = target.left;
					b = bottom - target.top;

					if (ViewGroup.LayoutParams.WRAP_CONTENT == target.right) {
						int width = img.getMinimumWidth();
						target.right = width;
						r = l + width;
					} else if (ViewGroup.LayoutParams.FILL_PARENT == target.right) {
						target.right = right - l;
						r = right;
					} else {
						r = l + target.right;
					}

					if (ViewGroup.LayoutParams.WRAP_CONTENT == target.bottom) {
						int height = img.getMinimumHeight();
						target.bottom = height;
						t = b - target.bottom;
					} else if (ViewGroup.LayoutParams.FILL_PARENT == target.bottom) {
						target.bottom = b;
						t = 0;
					} else {
						t = b - target.bottom;
					}
				} else {
					// Any other height value anchors the image to the top-left corner, with left
					// and top as plain offsets.
					l = target.left;
					t = target.top;

					if (ViewGroup.LayoutParams.WRAP_CONTENT == target.right) {
						int width = img.getMinimumWidth();
						target.right = width;
						r = l + width;
					} else if (ViewGroup.LayoutParams.FILL_PARENT == target.right) {
						target.right = right - l;
						r = right;
					} else {
						r = l + target.right;
					}

					if (ViewGroup.LayoutParams.WRAP_CONTENT == target.bottom) {
						int height = img.getMinimumHeight();
						target.bottom = height;
						b = t + target.bottom;
					} else if (ViewGroup.LayoutParams.FILL_PARENT == target.bottom) {
						target.bottom = bottom - t;
						b = bottom;
					} else {
						b = t + target.bottom;
					}
				}
				// onDraw only calls draw, so each image appears at the bounds from the most recent
				// layout.
				img.setBounds(l, t, r, b);

				break;
			}
			default:
				break;
			}
		}
	}
}
