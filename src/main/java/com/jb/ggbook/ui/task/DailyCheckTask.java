/*
 * Runnable that, for a non-empty phone, writes today's date as the update time in the shared
 * settings store and then, unless that store reports update checking as on, opens the local page
 * for request code -2041 with the name and phone as a string pair.
 */
package com.jb.ggbook.ui.task;

import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.model.StringPair;
import com.jb.net.NetRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class DailyCheckTask implements Runnable {

	final UserBehaviorReporter owner;
	
	final String phone;
	
	final String name;
	
	DailyCheckTask(UserBehaviorReporter owner, String phone, String name) {
		this.owner = owner;
		this.phone = phone;
		this.name = name;
	}
	
	@Override
	public void run() {
		// A null or empty phone skips both the date write and the page.
		if (null != phone && !phone.equals("")) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String nowDate = sdf.format(cal.getTime());
			SettingsStore.getInstance().setUpdateTime(nowDate);
			if (!SettingsStore.getInstance().isCheckForUpdate()) {
				NetRequest request = UrlHelper.createLocalRequest(-2041);
				PageManager.getInstance().openPage(request, new StringPair(name, phone));
			}
		}
	}

}
