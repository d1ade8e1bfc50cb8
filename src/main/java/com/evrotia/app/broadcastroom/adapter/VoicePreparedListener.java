/*
 * Starts playback once the player from VoicePlayClickListener has prepared, runs the playing
 * animation, and disables the row's audio text. Taps then cannot start another player until
 * VoiceCompletionListener re-enables it.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

class VoicePreparedListener implements MediaPlayer.OnPreparedListener
{
	final VoicePlayClickListener listener;
	final MediaPlayer mediaPlayer;
	final AnimationDrawable drawable;
	
	VoicePreparedListener(VoicePlayClickListener listener, final MediaPlayer mediaPlayer,
			final AnimationDrawable drawable) {
		this.listener = listener;
		this.mediaPlayer = mediaPlayer;
		this.drawable = drawable;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		mediaPlayer.start();
		drawable.start();
		listener.holder.audioContent.setEnabled(false);
	}
}
