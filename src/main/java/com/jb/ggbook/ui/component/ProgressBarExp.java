/*
 * Wraps a progress bar layout: it inflates progressbar_exp into this LinearLayout, keeps
 * references to its progress bar and text view, and starts with the text view hidden.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jb.ggbook.mini.tool.R;

public class ProgressBarExp extends LinearLayout {
	private LayoutInflater inflater = null;
	private Context context = null;
	
	private ProgressBar progressBar = null;
	private TextView textView = null;

	public ProgressBarExp(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	private void init() {
		inflater = LayoutInflater.from(context);
		
		View view = inflater.inflate(R.layout.progressbar_exp, this);
		progressBar = (ProgressBar)view.findViewById(R.id.progressbar);
		textView = (TextView)view.findViewById(R.id.text0);
		// The literal 0xffffff has an alpha byte of zero, so the background set here is fully
		// transparent.
		setBackgroundColor(0xffffff);
		textView.setVisibility(View.GONE);
	}
	
}
