package com.evrotia.app.broadcastroom.data;

/**
 * Counts down from millisInFuture, calling onTick every countDownInterval and onFinish at the end.
 * Constructing does not start it: start() does (again after cancel() or a finish).
 */
public abstract class CountdownTimer extends android.os.CountDownTimer {

	public CountdownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}
}
