/*
 * Reacts to the audio checkbox being toggled. Checking it starts or resumes the live stream
 * through BaseActivity, and unchecking it pauses the stream. Each case plays a slide-and-back
 * animation, and the label is set when that animation ends.
 */
package com.evrotia.app.broadcastroom.ui;

import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.Toast;

class AudioSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final BaseActivity activity;

    AudioSwitchListener(BaseActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	// Slides left by 80% of the box's left offset, so a left of 100 px gives an 80 px slide.
	// REVERSE with one repeat brings it back, and the whole run takes 1200 ms.
	final TranslateAnimation animation = new TranslateAnimation(0,
		activity.audioCheckBox.getLeft() * -0.8f, 0, 0);
	animation.setDuration(600);
	animation.setRepeatMode(Animation.REVERSE);
	animation.setRepeatCount(1);
	animation.setInterpolator(new OvershootInterpolator());
	animation.setAnimationListener(new AudioAnimationEndListener(this));
	if (isChecked) {
	    if (!activity.vitamioInstalled) {
		if (activity.initVitamio()) {
		    Toast.makeText(activity.getApplicationContext(), "播放音频", Toast.LENGTH_SHORT).show();
		    activity.togglePlayback();
		    activity.audioCheckBox.startAnimation(animation);
		} else {
		    // If the plugin check fails, unchecking here fires this listener again with isChecked
		    // false, which runs the pause branch below.
		    activity.audioCheckBox.setChecked(false);
		}
	    } else {
		Toast.makeText(activity.getApplicationContext(), "播放音频", Toast.LENGTH_SHORT).show();
		activity.togglePlayback();
		activity.audioCheckBox.startAnimation(animation);
	    }

	} else {
	    Toast.makeText(activity.getApplicationContext(), "暂停音频", Toast.LENGTH_SHORT).show();
	    activity.onPausePlayback();
	    activity.audioCheckBox.startAnimation(animation);
	}
    }
}
