package com.evrotia.app.broadcastroom.data;

/**
 * Counts down from millisInFuture, calling onTick every countDownInterval and onFinish at the end.
 * Constructing starts it (the support taps rely on that); start() starts it again from the full
 * time, cancel() stops it.
 */
public abstract class CountdownTimer extends android.os.CountDownTimer {

	public CountdownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		start();
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}
}
