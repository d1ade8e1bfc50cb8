/*
 * Updates the audio checkbox's label when its slide animation ends. It reads the checked state
 * through whichever of the two listener types built it.
 */
package com.evrotia.app.broadcastroom.ui;

import android.view.animation.Animation;

class AudioAnimationEndListener implements Animation.AnimationListener {
    /**
     * Exactly one of these two fields is non-null, depending on the constructor used.
     * onAnimationEnd checks checkedListener first and otherwise falls back to listener.
     */
    final AudioSwitchListener listener;
    final AudioCheckedListener checkedListener;

    AudioAnimationEndListener(AudioSwitchListener listener) {
	this.listener = listener;
	this.checkedListener = null;
    }

    AudioAnimationEndListener(final AudioCheckedListener audioCheckedListener) {
	this.listener = null;
	this.checkedListener = audioCheckedListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * The label changes only once the slide back has finished. A checked box shows the turn-off
     * label, an unchecked one the turn-on label.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
	if (checkedListener != null) {
		if (checkedListener.activity.audioCheckBox.isChecked()) {
			checkedListener.activity.audioCheckBox.setText("音频关闭");
		} else {
			checkedListener.activity.audioCheckBox.setText("音频开启");
		}
		return;
	}

	// Reached only when built from an AudioSwitchListener, which is the path AudioSwitchListener
	// itself uses.
	if (listener.activity.audioCheckBox.isChecked()) {
	    listener.activity.audioCheckBox.setText("音频关闭");
	} else {
	    listener.activity.audioCheckBox.setText("音频开启");
	}

    }
}
