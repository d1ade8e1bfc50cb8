/*
 * Ends playback of one chat audio clip: when the player finishes, it releases that player, stops
 * the playing animation, and re-enables the audio text that VoicePreparedListener disabled so the
 * clip can be played again.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

class VoiceCompletionListener implements MediaPlayer.OnCompletionListener
{
	final VoicePlayClickListener listener;
	final MediaPlayer mediaPlayer;
	final AnimationDrawable drawable;
	
	VoiceCompletionListener(VoicePlayClickListener listener, final MediaPlayer mediaPlayer,
			final AnimationDrawable drawable) {
		this.listener = listener;
		this.mediaPlayer = mediaPlayer;
		this.drawable = drawable;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		mediaPlayer.release();
		drawable.stop();
		listener.holder.audioContent.setEnabled(true);
	}
}
