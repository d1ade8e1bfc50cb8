/*
 * Injects one synchronous key down-up pair for the stored key code; KeyClickListener runs it on a
 * new thread for each digit or delete click.
 */
package app.payment.ui;

import android.app.Instrumentation;

class KeySender implements Runnable
{
	final KeyClickListener listener;
	final int keyCode;

	KeySender(KeyClickListener keyClickListener, int keyCode)
	{
		listener = keyClickListener;
		this.keyCode = keyCode;
	}

	@Override
	public void run()
	{
		new Instrumentation().sendKeyDownUpSync(this.keyCode);
	}
}
