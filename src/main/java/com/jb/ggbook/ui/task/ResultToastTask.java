/*
 * Shows the result's message as a toast on the owner's activity, then reports the outcome to the
 * page manager's current controller page if there is one.
 */
package com.jb.ggbook.ui.task;

import android.widget.Toast;

import com.jb.ggbook.page.ToastPage;
import com.jb.ggbook.ui.PageManager;

class ResultToastTask implements Runnable {

	final BasePage owner;
	
	final ToastPage result;
	
	ResultToastTask(BasePage owner, ToastPage result) {
		this.owner = owner;
		this.result = result;
	}
	
	@Override
	public void run() {
		Toast.makeText(owner.host2.getActivity(), result.getMessage(), result.getDuration()).show();
		BasePage content = PageManager.getInstance().getCurrentController();
		// Gravity 1 on fun id 4458 with a page key reports that key with state 1 or 2 and then
		// clears it, so later runs fall to the other branch; otherwise the toast page itself is
		// reported with state 0.
		if (result.getGravity() == 1 && owner.pageKey != null && owner.getFunId() == 4458) {
			// state is 1 when the request's "ac" parameter is 1, otherwise 2
			int state = UrlHelper.getIntParam(owner.getRequestName(), "ac") == 1 ? 1 : 2;
			if (null != content) {				
				content.notifyOperationResult(owner.pageKey, (byte)state);
			}
			owner.pageKey = null;
		} else if (null != content) {
			content.notifyOperationResult(result, (byte)0);
		}
	}

}
