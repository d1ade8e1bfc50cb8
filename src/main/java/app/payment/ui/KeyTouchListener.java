/*
 * Gives keypad keys a pressed look between touch down and touch up, taking the drawables from
 * NumericKeyboard according to the key's tag.
 */
package app.payment.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;

class KeyTouchListener implements OnTouchListener
{
	final NumericKeyboard keyboard;

	KeyTouchListener(NumericKeyboard numericKeyboard)
	{
		this.keyboard = numericKeyboard;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		// Tag 0 is a digit and 1 is delete; any other tag is treated as hide.
		Integer keyKind = (Integer) view.getTag();
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (keyKind.intValue() == 0)
			{
				// Digit keys also turn their text white on press and back to black on release.
				view.setBackgroundDrawable(this.keyboard.pressBg);
				((Button) view).setTextColor(Color.WHITE);
			} else if (keyKind.intValue() == 1) {
				view.setBackgroundDrawable(this.keyboard.deletePressBg);
			} else {
				view.setBackgroundDrawable(this.keyboard.hidePressBg);
			}
		} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			if (keyKind.intValue() == 0)
			{
				view.setBackgroundDrawable(this.keyboard.buttonBg);
				((Button) view).setTextColor(Color.BLACK);
			} else if (keyKind.intValue() == 1) {
				view.setBackgroundDrawable(this.keyboard.deleteBg);
			} else {
				view.setBackgroundDrawable(this.keyboard.hideBg);
			}
		}
		// Returning false leaves the event to the button, so clicks and long clicks still fire.
		// Only DOWN and UP change the look; MOVE or CANCEL leave the last state in place.
		return false;
	}
}
