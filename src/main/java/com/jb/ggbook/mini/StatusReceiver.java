/*
 * Handles battery and clock-tick broadcasts for GGBookMini and, after either one, redraws the
 * current page if it is a reader page.
 */
package com.jb.ggbook.mini;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jb.ggbook.parser.ErrorCodes;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.ReaderPageController;

class StatusReceiver extends BroadcastReceiver {

	final GGBookMini activity;

	StatusReceiver(GGBookMini activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean needChangeUi = false;
		String action = intent.getAction();

		if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
			int level = intent.getIntExtra("level", -1);
			int scale = intent.getIntExtra("scale", -1);
			// The level is scaled to a percent, so level 45 of scale 50 gives 90, and passed to
			// ReaderSettings.setBrightness; missing extras (-1) or a zero scale skip both the
			// update and the redraw.
			if (level >= 0 && scale > 0) {
				int value = level * 100 / scale;
				ReaderSettings.setBrightness(value);
				needChangeUi = true;
			}
		} else if (Intent.ACTION_TIME_TICK.equals(action)) { // 广播时间
			needChangeUi = true;
		}

		if (needChangeUi) {
			BasePage currentController = PageManager.getInstance()
					.getCurrentController();
			int funId = 0;
			if (null != currentController) {
				funId = currentController.getFunId();
			}

			// 判断当前是否是阅读模式
			if (ErrorCodes.isSpecialCode(funId)
					|| -8 == funId) {

				// 刷新阅读模式界面
				ReaderPageController controller = (ReaderPageController)currentController;
				controller.invalidate();
			}
		}
	}

}
