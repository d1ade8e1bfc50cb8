package com.jb.ggbook.ui.task;

import com.jb.ggbook.ui.ReaderHost;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.component.ComponentCallback;
import com.jb.ggbook.ui.component.ViewFactory;
import com.jb.net.NetRequest;

/**
 * Controller of the recharge page 4022: shows the pay platform's page for the signed-in user in a
 * web view (view -2060).
 */
public class RechargePayTask extends BasePage {

	/** When the user asked to recharge, set by the account page before it opens 4022. */
	public static long rechargeStartTime;

	public RechargePayTask(ReaderHost host, NetRequest request, Object data) {
		super(host, request);
		this.data = data;
	}

	@Override
	public byte getType() {
		return 5;
	}

	@Override
	protected void onShowPage() {
		String url = UrlHelper.putQueryParam(ReaderSettings.payMainUrl, "uid", ReaderSettings.userId);
		url = UrlHelper.putQueryParam(url, "sid", ReaderSettings.sessionId);
		ComponentCallback view = ViewFactory.getInstance().createViewByType(host2.getActivity(), this, -2060, url);
		if (null != view) {
			pages.add(view);
			showPages();
		}
		setFlags(1, 1);
	}
}
