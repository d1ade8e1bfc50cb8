/*
 * When the delete key (tag 1) is long-pressed, sends the clear key code as an injected key press
 * on a new thread; other tags do nothing.
 */
package app.payment.ui;

import android.view.View;
import android.view.View.OnLongClickListener;

class KeyLongClickListener implements OnLongClickListener
{
	final NumericKeyboard keyboard;

	KeyLongClickListener(NumericKeyboard numericKeyboard)
	{
		keyboard = numericKeyboard;
	}

	@Override
	public boolean onLongClick(View view)
	{
		if (((Integer) view.getTag()).intValue() == 1)
		{
			int clearKeyCode = this.keyboard.keyCodeFor("clear");
			Thread thread = new Thread(new ClearSender(this, clearKeyCode));
			thread.start();
		}
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
}
