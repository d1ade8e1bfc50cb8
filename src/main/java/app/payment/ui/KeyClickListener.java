/*
 * Acts on a keypad click by the key's integer tag. Digit and delete keys send their key code as an
 * injected key press on a new thread through KeySender, and the hide key closes the keypad popup.
 */
package app.payment.ui;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

class KeyClickListener implements OnClickListener
{
	final NumericKeyboard keyboard;

	KeyClickListener(NumericKeyboard numericKeyboard)
	{
		keyboard = numericKeyboard;
	}

	@Override
	public void onClick(View v)
	{	
		// Tags come from NumericKeyboard: 0 is a digit, 1 is delete and 2 is hide; any other tag
		// does nothing.
		Integer keyKind = (Integer) v.getTag();
		String keyName = null;
		if ((keyKind != 0) && (keyKind != 1))
		{
			if (keyKind == 2)
			{
				// Needs popup and anchor, and only NumericKeyboard.showAt sets those.
				keyboard.popup.dismiss();
				keyboard.hostView.setVisibility(View.VISIBLE);
				keyboard.anchor.scrollTo(0, 0);
			}
		}
		else
		{
			int keyCode = 0;
			if (keyKind.intValue() == 0)
			{
				// A digit key's text is its digit, so it maps to KEYCODE_0 through KEYCODE_9.
				keyName = String.valueOf(((Button) v).getText());
				keyCode = keyboard.keyCodeFor(keyName);
			} else if (keyKind.intValue() == 1) {
				keyName = "delete";
				keyCode = keyboard.keyCodeFor(keyName);
			}
			
			KeySender keySender = new KeySender(this, keyCode);
			Thread thread = new Thread(keySender);
			thread.start();
		}
	}
}
