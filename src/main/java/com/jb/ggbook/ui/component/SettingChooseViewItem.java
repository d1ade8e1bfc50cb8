/*
 * Inflates one settings-choice row into a vertical LinearLayout and keeps its container, label,
 * check image and divider in package-private fields, which SystemSettingChooseView sets up and
 * reads directly.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.ggbook.mini.tool.R;

public class SettingChooseViewItem extends LinearLayout{

	TextView textView;
	LayoutInflater inflater;
	ImageView img;
	RelativeLayout relative;
	ImageView devideLine;
	Context context;
	public SettingChooseViewItem(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public SettingChooseViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	/**
	 * 初始化组件
	 */
	public void initView(){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.setLayoutParams(params);
		this.setOrientation(LinearLayout.VERTICAL);
		
		inflater = LayoutInflater.from(context);
		// Inflating with this as root attaches the layout's views to this item, so the lookups
		// below search those new children.
		View v = inflater.inflate(R.layout.sys_setting_choose_view_item, this);
		
		relative = (RelativeLayout)v.findViewById(R.id.relativeLayout);
		textView = (TextView)v.findViewById(R.id.settingName);
		img = (ImageView)v.findViewById(R.id.img);
		devideLine = (ImageView)v.findViewById(R.id.devideLine);
	}
}
