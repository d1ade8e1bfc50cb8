/*
 * Dialog body for a PopupPage: init looks up the container and the two buttons, inserts the
 * caller's view, and sets labels, title and actions from the page. The left button shows the
 * headline and dispatches the body. The right button shows the confirm label and dispatches the
 * cancel label. Each click first dispatches the URL from getLocalUrl(-3001).
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.ggbook.page.PopupPage;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;

/**
 * 弹出的 Layout ：添加 View 。
 * 
 */
public class PopUpViewDialogBox extends LinearLayout implements View.OnClickListener, ComponentCallback
{
	private LinearLayout container;

	private Button leftButton;

	private Button rightButton;

	private BasePage controller;
	private String actionLeft = null;
	private String actionRight = null;

	Context context;

	/**
	 * Only stores the context. init must be called once the child views exist, since it looks them
	 * up with findViewById.
	 */
	public PopUpViewDialogBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public void init(BasePage controller, View addView, PopupPage pop)
	{
		this.controller = controller;

		container = (LinearLayout) findViewById(R.id.container);

		leftButton = (Button) findViewById(R.id.button_ok);
		leftButton.setOnClickListener(this);

		rightButton = (Button) findViewById(R.id.button_cancel);
		rightButton.setOnClickListener(this);

		setView(addView, pop);
	}

	/**
	 * An empty label hides that button and the divider, and the remaining button gets the
	 * popButton size, weight 1 and single-button padding. If both labels are empty, both buttons
	 * are hidden.
	 */
	private void setView(View view, PopupPage pop)
	{
		int minw = context.getResources().getDimensionPixelOffset(R.dimen.popButtonW);
		int minh = context.getResources().getDimensionPixelOffset(R.dimen.popButtonH);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(minw, minh);
		linearParams.weight = 1;
		container.addView(view);

		actionLeft = pop.getBody();
		actionRight = pop.getCancelLabel();

		String leftButtonText = pop.getHeadline();
		View tmpView = findViewById(R.id.divider);
		if (null == leftButtonText || 0 == leftButtonText.length())
		{
			leftButton.setVisibility(View.GONE);
			tmpView.setVisibility(View.GONE);
			rightButton.setLayoutParams(linearParams);
			int padding = context.getResources().getDimensionPixelOffset(R.dimen.pop_onebutton_padding);
			rightButton.setPadding(padding, 0, padding, 0);
		}
		else
		{
			leftButton.setText(leftButtonText);
		}

		leftButtonText = pop.getConfirmLabel();
		if (null == leftButtonText || 0 == leftButtonText.length())
		{
			rightButton.setVisibility(View.GONE);
			tmpView.setVisibility(View.GONE);
			leftButton.setLayoutParams(linearParams);
			int padding = context.getResources().getDimensionPixelOffset(R.dimen.pop_onebutton_padding);
			leftButton.setPadding(padding, 0, padding, 0);
		}
		else
		{
			rightButton.setText(leftButtonText);
		}

		// The title is set only when non-empty; otherwise the layout's own title text stays.
		String title = pop.getTitle();
		if (null != title && 0 != title.length())
		{
			TextView titleView = (TextView) findViewById(R.id.title);
			titleView.setText(title);
		}

	}

	@Override
	public boolean recycle()
	{
		return false;
	}

	@Override
	public boolean handleBackKeyEvent()
	{
		return false;
	}

	@Override
	public BasePage getController()
	{
		return controller;
	}

	@Override
	public int getFunid()
	{
		return 0;
	}

	@Override
	public int getCacheType()
	{
		return 0;
	}

	/**
	 * Each button first dispatches the local -3001 URL, then its stored action unless that action
	 * equals the same URL, so it is not dispatched twice.
	 */
	@Override
	public void onClick(View v)
	{
		if (v.equals(leftButton))
		{
			String url = UrlHelper.getLocalUrl(-3001);
			ActionDispatcher.handleUrl(url);
			if (!url.equals(actionLeft))
			{
				ActionDispatcher.handleUrl(actionLeft);
			}

		}
		else if (v.equals(rightButton))
		{
			String url = UrlHelper.getLocalUrl(-3001);
			ActionDispatcher.handleUrl(url);
			if (!url.equals(actionRight))
			{
				ActionDispatcher.handleUrl(actionRight);
			}
		}
	}

	@Override
	public void onLoadedNotify(Object oldView)
	{

	}

	@Override
	public int onUpdateDateNotify(String key, Object data, byte resultCode)
	{
		return 0;
	}

	@Override
	public void onChangeThemeNotify(String theme)
	{

	}

	@Override
	public void onUnloadedNotify(Object newView)
	{

	}

	@Override
	public void onOperationResultNotify(Object object, byte flag)
	{

	}
}
