/*
 * A pull-to-refresh header whose height the caller sets directly and whose arrow, progress bar and
 * hint follow a three-value state. It starts at zero height with bottom gravity, so growing the
 * height reveals the content from its bottom edge. setState stores the new state only at the end,
 * so every branch compares against the previous state, and the arrow animates only on an actual
 * transition.
 */
package com.evrotia.app.broadcastroom.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;

/**
 * 列表顶部下拉刷新视图
 */
public class XListViewHeader extends LinearLayout {
	private LinearLayout headerView;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView hintText;
	// 0: 普通, 1: 松开刷新, 2: 刷新中
	private int state = 0;

	private Animation rotateUpAnimation, rotateDownAnimation;

	/**
	 * Length in milliseconds of each arrow rotation.
	 */
	private final int rotateDuration = 180;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * 初始化
	 */
	private void initView(Context context) {
		// 初始情况，设置下拉刷新view高度为0
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
		headerView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_header, null);
		// The zero initial height keeps the header hidden until setHeaderHeight enlarges it.
		addView(headerView, lp);
		setGravity(Gravity.BOTTOM);

		arrowImage = (ImageView) findViewById(R.id.xlistview_header_arrow);

		hintText = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

		// Both rotations turn about the arrow's center, and fillAfter keeps the arrow at its end
		// angle once the animation finishes.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateUpAnimation.setDuration(rotateDuration);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateDownAnimation.setDuration(rotateDuration);
		rotateDownAnimation.setFillAfter(true);
	}

	/**
	 * 不同的状态变化，箭头会有动画效果
	 */
	public void setState(int state) {
		// Repeating the current state returns at once, so repeated calls restart no animation.
		if (state == this.state)
			return;

		if (state == 2) {
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case 0:
			// Leaving state 1 rotates the arrow back down; leaving state 2 only clears it, since
			// it was hidden without rotation.
			if (this.state == 1) {
				arrowImage.startAnimation(rotateDownAnimation);
			}
			if (this.state == 2) {
				arrowImage.clearAnimation();
			}
			hintText.setText(R.string.xlistview_header_hint_normal);
			break;
		case 1:
			if (this.state != 1) {
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateUpAnimation);
				hintText.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case 2:
			hintText.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			break;
		}

		this.state = state;
	}

	/**
	 * 控制下拉高度
	 */
	public void setHeaderHeight(int height) {
		// Negative heights are clamped to zero, the fully collapsed header.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		lp.height = height;
		headerView.setLayoutParams(lp);
	}

	/**
	 * 获取下拉区域当前的高度
	 */
	public int getVisibleHeight() {
		// This is the height from the last layout pass, so it may lag a height that was just set.
		return headerView.getHeight();
	}
}
