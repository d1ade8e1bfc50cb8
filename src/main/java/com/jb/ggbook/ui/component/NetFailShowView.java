/*
 * A full-size LinearLayout inflates the network-failure layout into itself and keeps its try-again
 * button and message text. The button's click handler is a NetFailClickListener built around this
 * view. setOnTryAgainClickListener stores an OnRetryClickListener in a package-visible field.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.ggbook.mini.tool.R;

public class NetFailShowView extends LinearLayout {
	Button tryAgain;
	TextView textShow;
	private LayoutInflater inflater;
	Context context;
	OnRetryClickListener listener;
	
	public NetFailShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.initView();
	}
	
	public NetFailShowView(Context context) {
		super(context);
		this.context = context;
		this.initView();
	}
	
	public Button getTryAgainButton(){
		return tryAgain;
	}
	public void initView(){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.setLayoutParams(params);
		
		inflater = LayoutInflater.from(context);
		View v = null;
		// No exception is caught here, unlike in ListViewFrame, so a failed inflation propagates
		// out of the constructor.
		v = inflater.inflate(R.layout.netfailview_layout, this);

		tryAgain = (Button) v.findViewById(R.id.tryAgain);
		textShow = (TextView) v.findViewById(R.id.textshow);
		
		tryAgain.setOnClickListener(new NetFailClickListener(this));
	}
	
	/**
	 * Only stores the listener; the button's click handler is set once in initView and is not
	 * replaced here.
	 */
	public void setOnTryAgainClickListener(OnRetryClickListener listener){
		this.listener = listener;
	}
	
	public void setTextShowString(String str){
		textShow.setText(str);
	}
}
