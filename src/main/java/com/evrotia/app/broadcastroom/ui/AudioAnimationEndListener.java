package com.evrotia.app.broadcastroom.ui;

import android.view.animation.Animation;

class AudioAnimationEndListener implements Animation.AnimationListener {
    final AudioSwitchListener listener;

    AudioAnimationEndListener(AudioSwitchListener listener) {
	this.listener = listener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {

	if (listener.activity.audioCheckBox.isChecked()) {
	    listener.activity.audioCheckBox.setText("音频关闭");
	} else {
	    listener.activity.audioCheckBox.setText("音频开启");
	}

    }
}
