/*
 * Plays a chat message's audio clip when its text is tapped, wiring a new MediaPlayer to
 * VoicePreparedListener and VoiceCompletionListener, which share the player and the row's
 * animation.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;

import com.evrotia.app.broadcastroom.model.ChatMessage;

import java.io.IOException;

//声音点击
class VoicePlayClickListener implements View.OnClickListener
{
	final ChatAdapter adapter;
	final ChatAdapter.ChatHolder holder;
	final ChatMessage chat;
	VoicePlayClickListener(ChatAdapter adapter, ChatAdapter.ChatHolder holder, ChatMessage chat) {
		this.adapter = adapter;
		this.holder = holder;
		this.chat = chat;
	}
	
	@Override
	public void onClick(View v) {
		// Each click creates a new player. It is released in VoiceCompletionListener, or here if setup fails.
		MediaPlayer player = new MediaPlayer();
		// The audioPlaying view's background must be an AnimationDrawable; otherwise this cast
		// throws.
		final AnimationDrawable drawable = (AnimationDrawable) holder.audioPlaying.getBackground();
		try {
			// The listeners are attached before prepareAsync so the asynchronous prepare callback
			// finds them; playback then starts in VoicePreparedListener.
			player.setOnPreparedListener(new VoicePreparedListener(this, player, drawable));
			player.setOnCompletionListener(new VoiceCompletionListener(this, player, drawable));
			player.setDataSource(chat.audioUrl);
			player.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			player.release();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			player.release();
		} catch (IOException e) {
			e.printStackTrace();
			player.release();
		}
	}
}
