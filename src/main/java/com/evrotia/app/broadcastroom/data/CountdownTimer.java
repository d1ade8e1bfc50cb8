package com.evrotia.app.broadcastroom.data;

/**
 * Counts down from millisInFuture, calling onTick every countDownInterval and onFinish at the end.
 * start() starts it, cancel() stops it.
 */
public abstract class CountdownTimer extends android.os.CountDownTimer {

	public CountdownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}
}
