/*
 * A list footer whose content can be shown, collapsed to zero height, or raised by a bottom
 * margin. Its hint text or progress bar reflects a numeric load state. The constructor runs
 * initView first, because every other method uses the views it looks up.
 */
package com.evrotia.app.broadcastroom.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;

/**
 * 列表底部“加载更多”视图
 */
public class XListViewFooter extends LinearLayout {
	private Context context;

	private View contentView;
	private View progressBar;
	private TextView hintText;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	/** 1: 松开加载, 2: 加载中, 其他: 普通状态 */
	public void setState(int state) {
		// Both views are hidden first so that only the one chosen below becomes visible; state 2
		// shows the progress bar with no text.
		hintText.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		hintText.setVisibility(View.INVISIBLE);
		if (state == 1) {
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == 2) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setBottomMargin(int height) {
		// Negative heights are ignored, leaving the current margin in place.
		if (height < 0)
			return;
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/** show footer */
	public void show() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}

	/** hide footer */
	public void hide() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		// Zero height collapses the content while the footer stays attached; show restores the
		// wrap-content height.
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}

	private void initView(Context context) {
		this.context = context;
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(
				this.context).inflate(R.layout.xlistview_footer, null);
		addView(moreView);
		// Fill-parent width makes the inflated layout span the whole footer.
		moreView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		contentView = moreView.findViewById(R.id.xlistview_footer_content);
		progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		hintText = (TextView) moreView
				.findViewById(R.id.xlistview_footer_hint_textview);
	}

}
