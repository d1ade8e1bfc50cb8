/*
 * When shown, the page sends one item request tagged with its funId as user data.
 * onNetSuccessNotify later reads the whole response, uses that tag to tell a pay answer (1111)
 * from the item list, and hands the result to the UI thread. Any exception while reading or
 * parsing is only printed, which leaves the page without a view or message.
 */
package com.jb.ggbook.ui.task;

import android.widget.Toast;

import com.jb.ggbook.ui.ReaderHost;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.component.ComponentCallback;
import com.jb.ggbook.ui.component.ViewFactory;
import com.jb.ggbook.ui.component.tabitem.PageInfo;
import com.jb.ggbook.ui.component.tabitem.PageItem;
import com.jb.net.NetRequest;
import com.jb.net.task.BaseNetTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Controller of the easy recharge page 4022: loads the pay items from the pay platform
 * (ReaderSettings.payGetUrl, JSON {"tip", "tips":[...], "items":[{"id","title"}]}) and shows them
 * as buttons (view -1091). A pay button posts request 1111, whose JSON answer {"msg"} is shown.
 */
public class EasyRechargeTask extends BasePage {

	public EasyRechargeTask(ReaderHost host, NetRequest request, Object data) {
		super(host, request);
		this.data = data;
	}

	@Override
	public byte getType() {
		return 2;
	}

	@Override
	protected void onShowPage() {
		// The current user's id is added to the configured pay URL as uid, so the items returned
		// are for that user.
		NetRequest items = new NetRequest(UrlHelper.putQueryParam(ReaderSettings.payGetUrl, "uid", ReaderSettings.userId));
		submit(items.setUserData(Integer.valueOf(funId)));
		setFlags(1, 1);
	}

	@Override
	public void onNetSuccessNotify(BaseNetTask task) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// The whole body is read in 1 KB chunks before parsing, because JSONObject needs the
			// complete text.
			for (int n; -1 != (n = task.input.read(buf));) {
				out.write(buf, 0, n);
			}
			final JSONObject json = new JSONObject(out.toString("UTF-8"));
			// The user data tag tells the two requests apart: 1111 means a pay answer, and any
			// other tag, such as funId, is treated as the item list.
			if (1111 == ((Integer) task.request.getUserData()).intValue()) {
				// A Toast has to be shown on the UI thread, so the message is posted there.
				host2.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(host2.getActivity(), json.optString("msg"), Toast.LENGTH_LONG).show();
					}
				});
				return;
			}
			List<PageItem> items = new ArrayList<PageItem>();
			JSONArray array = json.getJSONArray("items");
			for (int i = 0; i < array.length(); ++i) {
				// If any item lacks an id or a title, getString throws and the catch below drops
				// the whole list.
				items.add(new PageItem(array.getJSONObject(i).getString("id"), array.getJSONObject(i).getString("title")));
			}
			JSONArray tipArray = json.optJSONArray("tips");
			// When the tips array is absent, tips becomes an empty array rather than null.
			String[] tips = new String[null == tipArray ? 0 : tipArray.length()];
			for (int i = 0; i < tips.length; ++i) {
				tips[i] = tipArray.getString(i);
			}
			final PageInfo info = new PageInfo(items, json.optString("tip"), tips);
			host2.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// The view is created and added to pages on the UI thread; if createViewByType
					// returns null, the page is left unchanged.
					ComponentCallback view = ViewFactory.getInstance().createViewByType(host2.getActivity(), EasyRechargeTask.this, -1091, info);
					if (null != view) {
						pages.add(view);
						showPages();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
