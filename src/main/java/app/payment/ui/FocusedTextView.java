/*
 * TextView whose isFocused always returns true, whatever focus it actually holds.
 */
package app.payment.ui;

import android.content.Context;
import android.widget.TextView;

public class FocusedTextView extends TextView
{	
	public FocusedTextView(Context context) 
	{ 
		super(context); 
	} 

	@Override 
	public boolean isFocused() 
	{ 
		return true; 
	} 
}
