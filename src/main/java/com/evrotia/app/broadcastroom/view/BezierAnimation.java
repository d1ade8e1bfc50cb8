package com.evrotia.app.broadcastroom.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view from (fromX, fromY) to (toX, toY), in pixels from where it stands, along a
 * quadratic Bezier curve that arcs upward through (toX, fromY - |toY - fromY|).
 */
public class BezierAnimation extends Animation {
	private final float fromX, toX, fromY, toY, controlX, controlY;

	public BezierAnimation(float fromX, float toX, float fromY, float toY) {
		this.fromX = fromX;
		this.toX = toX;
		this.fromY = fromY;
		this.toY = toY;
		controlX = toX;
		controlY = Math.min(fromY, toY) - Math.abs(toY - fromY);
	}

	@Override
	protected void applyTransformation(float t, Transformation transformation) {
		float u = 1 - t;
		float x = u * u * fromX + 2 * u * t * controlX + t * t * toX;
		float y = u * u * fromY + 2 * u * t * controlY + t * t * toY;
		transformation.getMatrix().setTranslate(x, y);
	}
}
