/*
 * Handles a tap on a chat row's support button by raising the message's count and the shown number
 * at once, then posting the vote on a new thread.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.view.View;

import com.evrotia.app.broadcastroom.model.ChatMessage;

/**
 * 点赞
 */
class SupportClickListener implements View.OnClickListener
{
	final ChatAdapter adapter;
	final ChatAdapter.ChatHolder holder;
	final ChatMessage chat;
	SupportClickListener(ChatAdapter adapter, final ChatAdapter.ChatHolder holder, final ChatMessage chat) {
		this.adapter = adapter;
		this.holder = holder;
		this.chat = chat;
	}
	
	@Override
	public void onClick(View v) {
		chat.supportCount += 1;
		holder.supportCount.setText(Integer.toString(chat.supportCount));
		new Thread(new SupportVoteRunnable(this)).start();
	}
}
