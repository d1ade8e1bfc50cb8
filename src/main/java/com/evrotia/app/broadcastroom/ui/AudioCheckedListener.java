/*
 * Turns audio check box changes into playback calls: checking starts playback, first running
 * initVitamio when vitamioInstalled is false, and unchecking pauses it, each with a toast and a
 * slide animation on the box.
 */
package com.evrotia.app.broadcastroom.ui;

import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.Toast;

class AudioCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final BroadcastRoomActivity activity;
	AudioCheckedListener(final BroadcastRoomActivity BroadcastRoomActivity) {
		this.activity = BroadcastRoomActivity;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Slides left by 80% of the box's left offset and back; a box at left 100 moves 80 pixels
		// and returns.
		TranslateAnimation audioAnimation = new TranslateAnimation(0f, activity.audioCheckBox.getLeft() * -0.8f, 0f, 0f);
		audioAnimation.setDuration(600);
		audioAnimation.setRepeatMode(Animation.REVERSE);
		audioAnimation.setRepeatCount(1);
		audioAnimation.setInterpolator(new OvershootInterpolator());
		audioAnimation.setAnimationListener(new AudioAnimationEndListener(this));
		if (isChecked) {
			if (!activity.vitamioInstalled) {
				if(activity.initVitamio()) {
					Toast.makeText(activity.getApplicationContext(), "播放音频", Toast.LENGTH_SHORT).show();
					activity.togglePlayback();
					activity.audioCheckBox.startAnimation(audioAnimation);
				} else {
					// Unchecking fires this listener again with isChecked false, so a failed init
					// still runs the pause branch.
					activity.audioCheckBox.setChecked(false);
				}
			} else {
				Toast.makeText(activity.getApplicationContext(), "播放音频", Toast.LENGTH_SHORT).show();
				activity.togglePlayback();
				activity.audioCheckBox.startAnimation(audioAnimation);
			}
		} else {
			Toast.makeText(activity.getApplicationContext(), "暂停音频", Toast.LENGTH_SHORT).show();
			activity.onPausePlayback();
			activity.audioCheckBox.startAnimation(audioAnimation);
		}
	}
}
