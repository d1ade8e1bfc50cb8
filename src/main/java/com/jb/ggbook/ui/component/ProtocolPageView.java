/*
 * Puts a ProtocolView inside a scrolling container and paints the page's header image or
 * background behind it. init must run before the view is drawn or any callback is used, because it
 * finds the scroll container and sets commonPage. Every ComponentCallback method here only
 * forwards to that container. In the top bar, the first image and text act as a back control that
 * dispatches a fixed local URL, and the second pair is hidden.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.page.CommonPage;
import com.jb.ggbook.richtext.element.ImageElement;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;

public class ProtocolPageView extends LinearLayout implements View.OnClickListener, ComponentCallback {
	private CommonPage commonPage;
	private LinearLayout topView;
	private ScrollViewExt scrollViewExt;

	public ProtocolPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// When the header has a drawable, it is stretched over the whole view; otherwise the page
		// background is stretched instead. Nothing is painted if neither exists.
		ImageElement header = commonPage.getHeader();
		if (null != header && null != header.drawable) {
			header.drawable.setBounds(0, 0, getWidth(), getHeight());
			header.drawable.draw(canvas);
		} else if (null != commonPage.background) {			
			commonPage.background.setBounds(0, 0, getWidth(), getHeight());
			commonPage.background.draw(canvas);
		}

		// Children are drawn after the backdrop so they appear on top of it.
		super.dispatchDraw(canvas);
	}

	// ComponentCallback

	@Override
	public int getCacheType() {
		// Throws if init has not run yet, because scrollViewExt is still null; the same holds for
		// every forwarding method below.
		return scrollViewExt.getCacheType();
	}

	@Override
	public BasePage getController() {
		return scrollViewExt.getController();
	}

	@Override
	public int getFunid() {
		return scrollViewExt.getFunid();
	}

	@Override
	public boolean handleBackKeyEvent() {
		return scrollViewExt.handleBackKeyEvent();
	}

	public void init(BasePage controller, ProtocolView protocolView, CommonPage commonPage) {
		// The layout's children must already be inflated here; the ProtocolView becomes the scroll
		// container's content.
		scrollViewExt = (ScrollViewExt)findViewById(R.id.protocolPageScrollView);
		scrollViewExt.addView(protocolView);
		scrollViewExt.setVerticalFadingEdgeEnabled(false);//取消滚动条的边缘阴影

		this.commonPage = commonPage;

		ImageView imgView1 = (ImageView)findViewById(R.id.img1);
		TextView textView1 = (TextView)findViewById(R.id.text1);
		ImageView imgView2 = (ImageView)findViewById(R.id.img2);
		TextView textView2 = (TextView)findViewById(R.id.text2);

		imgView1.setOnClickListener(this);
		textView1.setOnClickListener(this);

		imgView2.setVisibility(View.INVISIBLE);
		textView2.setVisibility(View.INVISIBLE);

		textView1.setVisibility(View.VISIBLE);
		// The page title is shown in opaque white.
		textView1.setText(commonPage.getTitle());
		textView1.setTextColor(0xffffffff);
		textView2.setVisibility(View.INVISIBLE);
		imgView1.setBackgroundResource(R.drawable.back_button_selector);
	}

	@Override
	public void onChangeThemeNotify(String cssData) {
		scrollViewExt.onChangeThemeNotify(cssData);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The image and the text of the first pair lead to the same local URL.
		if (id == R.id.img1 || id == R.id.text1) {
			ActionDispatcher.handleUrl(UrlHelper.buildLocalUrl(-3001));
		}
	}

	@Override
	public void onLoadedNotify(Object param) {
		scrollViewExt.onLoadedNotify(param);
	}

	@Override
	public void onOperationResultNotify(Object result, byte msgID) {
		scrollViewExt.onOperationResultNotify(result, msgID);
	}
	
	@Override
	public void onUnloadedNotify(Object param) {
		scrollViewExt.onUnloadedNotify(param);
	}	

	@Override
	public int onUpdateDateNotify(String taskName, Object taskData,
			byte updateType) {
		return scrollViewExt.onUpdateDateNotify(taskName, taskData, updateType);
	}
	
	@Override
	public boolean recycle() {
		return scrollViewExt.recycle();
	}

	public void setTopViewGone() {
		// The top bar is looked up again on each call, and GONE removes it from the layout so it
		// takes no space.
		topView = (LinearLayout)findViewById(R.id.topview);
		topView.setVisibility(View.GONE);
	}
}
