/*
 * Gives a dialog button a pressed look: touch down sets the dialog's confirmPressBg, and any other
 * touch action restores confirmBg.
 */
package app.payment.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class DialogTouchListener implements OnTouchListener
{
	final PaymentDialog dialog;

	DialogTouchListener(PaymentDialog paymentDialog)
	{
		this.dialog = paymentDialog;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
		{
			view.setBackgroundDrawable(this.dialog.confirmPressBg);
		} else
			view.setBackgroundDrawable(this.dialog.confirmBg);

		// Returning false leaves the event unconsumed, so the button's click listener still fires
		// after the swap.
		return false;
	}
}
