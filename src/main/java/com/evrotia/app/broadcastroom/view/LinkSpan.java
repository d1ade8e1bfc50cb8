/*
 * A text span with no underline; tapping it opens BrowserActivity with the span's text and link
 * passed as the "text" and "link" extras.
 */
package com.evrotia.app.broadcastroom.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evrotia.app.broadcastroom.ui.BrowserActivity;

/**
 * 无下划线的可点击链接，点击后在内置浏览器中打开
 */
public class LinkSpan extends ClickableSpan {

	private String link;
	private String text;
	private Context context;

	public LinkSpan(String text, String link, Context context) {
		super();
		this.text = text;
		this.link = link;
		this.context = context;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Super is not called, so the paint keeps its current color and only the underline is
		// turned off.
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra("text", text);
		intent.putExtra("link", link);
		// This flag is required when the stored context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
