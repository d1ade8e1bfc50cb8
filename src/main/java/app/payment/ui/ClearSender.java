/*
 * Injects one synchronous key down-up pair for the stored key code; KeyLongClickListener builds it
 * and runs it on a new thread.
 */
package app.payment.ui;

import android.app.Instrumentation;

class ClearSender implements Runnable
{
	final KeyLongClickListener keyLongClickListener;
	final int keyCode;

	ClearSender(KeyLongClickListener longClickListener, int keyCode)
	{
		this.keyLongClickListener = longClickListener;
		this.keyCode = keyCode;
	}

	@Override
	public void run()
	{
		new Instrumentation().sendKeyDownUpSync(this.keyCode);
	}
}
