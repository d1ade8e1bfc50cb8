/*
 * Screen helpers: converting dp to pixels, and enabling or disabling a whole radio group.
 */
package com.evrotia.app.broadcastroom.data;

import android.content.Context;
import android.widget.RadioGroup;

public class DisplayUtils {
	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds the result: 3 dp at density 1.5 gives 5.
		return (int) (dp * scale + 0.5f);
	}

	public static void setGroupEnabled(RadioGroup group, boolean enabled) {
		for (int i = 0; i < group.getChildCount(); ++i) {
			group.getChildAt(i).setEnabled(enabled);
		}
	}
}
