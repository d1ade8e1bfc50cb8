package com.evrotia.app.broadcastroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.model.Message2;

/**
 * The comment that a chat answers, shown inside the chat row (layout reply_item).
 */
public class ReplyView extends LinearLayout {
	private Message2 reply = new Message2();
	private TextView author, content, time, from;

	public ReplyView(Context context) {
		super(context);
		init(context);
	}

	public ReplyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.reply_item, this);
		author = (TextView) findViewById(R.id.reply_author);
		content = (TextView) findViewById(R.id.reply_content);
		time = (TextView) findViewById(R.id.reply_time);
		from = (TextView) findViewById(R.id.reply_from);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public Message2 getReply() {
		return reply;
	}

	/** Fields as ReplyDownloadTask fills them: content the name, nickname the text, avatar the time. */
	public void setReply(Message2 reply) {
		this.reply = reply;
		author.setText(reply.content);
		content.setText(reply.nickname);
		time.setText(reply.avatar);
		from.setText(reply.time);
	}
}
