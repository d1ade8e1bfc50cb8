/*
 * Handles a tap on one pay button: a toast is shown when there is no network or when the access
 * point is not cmwap; otherwise a pay URL is built from the phone number and this item's id,
 * submitted through the page's controller, and reading progress is saved.
 */
package com.jb.epay;

import android.view.View;
import android.widget.Toast;

import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.PageUpdateListener;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;
import com.jb.net.NetTaskManager;

class PayClickListener implements View.OnClickListener {
	
	final CartoonBasePay pay;
	final String itemId;
	
	PayClickListener(CartoonBasePay pay,String itemId) {
		super();
		this.pay = pay;
		this.itemId = itemId;
	}

	@Override
	public void onClick(View v) {
		int networkType = NetTaskManager.getNetworkType();
		// A network type of -1 is shown as a network error.
		if (-1 == networkType) {
			Toast.makeText(pay.context, R.string.net_error_tip,
					Toast.LENGTH_SHORT).show();
		} else if (1 != pay.checkApn()) {
			Toast.makeText(pay.context, "请切换到cmwap网络",
					Toast.LENGTH_SHORT).show();
		} else {
			
			String url = PageUpdateListener.buildPayUrl(ReaderSettings.PAY_URL, UrlHelper.getPhoneNumber(), itemId);
			NetRequest request = new NetRequest(url);
			request.setUserData(Integer
					.valueOf(1111));
			
			
			pay.controller.submit(request);
			
			// Progress is saved right after submitting, without waiting for the request's result.
			GGBookMini.getInstance().saveProgress();
		}
	}

}
