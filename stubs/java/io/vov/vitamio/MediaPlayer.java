/*
 * Stand-in for Vitamio's io.vov.vitamio.MediaPlayer (a media player library not served by any
 * registry): only the members the live rooms call, handed on to android.media.MediaPlayer.
 */
package io.vov.vitamio;

import android.content.Context;

import java.io.IOException;

public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	private final android.media.MediaPlayer player = new android.media.MediaPlayer();

	public MediaPlayer(Context context) {
	}

	/**
	 * Only sources that android.media.MediaPlayer can open will play here; Vitamio itself also
	 * plays streams such as RTMP and MMS.
	 */
	public void setDataSource(String path) throws IOException {
		player.setDataSource(path);
	}

	public void setOnPreparedListener(final OnPreparedListener listener) {
		player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				listener.onPrepared(MediaPlayer.this);
			}
		});
	}

	public void setOnCompletionListener(final OnCompletionListener listener) {
		player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				listener.onCompletion(MediaPlayer.this);
			}
		});
	}

	public void setOnErrorListener(final OnErrorListener listener) {
		player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				return listener.onError(MediaPlayer.this, what, extra);
			}
		});
	}

	public void prepareAsync() {
		player.prepareAsync();
	}

	public void start() {
		player.start();
	}

	public void pause() {
		player.pause();
	}

	public void release() {
		player.release();
	}
}
