/*
 * A fee list dialog with OK and Cancel buttons. Both buttons first dispatch the local URL for
 * -3001, and OK then turns the list adapter's selection into a funid 4010 order request. init must
 * run after the layout is in place, since it looks up both buttons and stores the controller used
 * later. If the current page already contains the built URL, the request is handed to that page
 * directly instead of being opened anew.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.OnlineChapterPage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;

import java.util.List;

/**
 * 订购列表.
 */
public class FeeListDialogView extends LinearLayout implements
		View.OnClickListener, ComponentCallback {
	private BasePage controller;

	public FeeListDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onChangeThemeNotify(String themeStyle) {
	}

	@Override
	public void onLoadedNotify(Object data) {

	}

	@Override
	public void onOperationResultNotify(Object data, byte actionid) {

	}

	@Override
	public void onUnloadedNotify(Object data) {

	}

	@Override
	public int onUpdateDateNotify(String requestName, Object response,
			byte state) {
		return 0;
	}

	@Override
	public boolean handleBackKeyEvent() {
		return false;
	}

	@Override
	public int getCacheType() {
		return 0;
	}

	@Override
	public int getFunid() {
		return 0;
	}

	@Override
	public BasePage getController() {
		return controller;
	}

	@Override
	public boolean recycle() {
		return false;
	}

	/**
	 * Sets the controller before wiring the buttons; the OK path reads this.controller to save
	 * progress.
	 */
	public void init(BasePage controller) {
		this.controller = controller;
		findViewById(R.id.button_ok).setOnClickListener(this);
		findViewById(R.id.button_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		if (R.id.button_ok == viewId) {
            ActionDispatcher.handleUrl(UrlHelper.buildLocalUrl(-3001));

            ListView list = (ListView) findViewById(R.id.feeList);
            FeeAdapter feeAdapter = (FeeAdapter)list.getAdapter();
            // 获取自动订购标记
            String autoBuy = feeAdapter.getAutoBuyFlag();
            // 获取价格Key
            String priceKey = feeAdapter.getSelectedPrice();
            // 获取Request类名
            String requerstName = feeAdapter.getBookId();
            // The adapter's book id is used as a request name holding a placeholder; when there is
            // no placeholder, nothing is ordered.
            List keys = UrlHelper.extractPlaceholders(requerstName);
            if (null == keys || 0 == keys.size()) {
                return;
            }
            String placeholder = (String) keys.get(0);

            if (null != placeholder && 0 != placeholder.length()) {

                // The placeholder parameter is removed first and then put back below with the
                // selected price key as its value. For example, with placeholder p, the built URL
                // has p set to the chosen price key.
                requerstName = UrlHelper.removeQueryParam(requerstName, placeholder);

                //正式地址
                NetRequest request = UrlHelper.createHttpRequest(4010);
                String regionName = requerstName;
                regionName = UrlHelper.putQueryParam(regionName, "funid", Integer.valueOf(4010));
                regionName = UrlHelper.putQueryParam(regionName, "auto", (Object) autoBuy);
                regionName = UrlHelper.putQueryParam(regionName, placeholder, (Object) priceKey);
                regionName = UrlHelper.putQueryParam(regionName, "pver", (Object) ReaderSettings.protocolVersion);
                // Replaces the default URL from createHttpRequest with the one built from the
                // adapter's request name.
                request.setUrl(regionName);

                BasePage controller = PageManager.getInstance().getCurrentController();
                // Progress is saved through the host of the field controller, while onDataLoaded
                // goes to the current controller, cast to OnlineChapterPage.
                if (null != controller && controller.containsString(regionName)) {
                    this.controller.getHost().saveProgress();
                    ((OnlineChapterPage) controller).onDataLoaded(request);
                } else {
                    PageManager.getInstance().open(request);
                }
            }

        } else if (R.id.button_cancel == viewId) {
            ActionDispatcher.handleUrl(UrlHelper.buildLocalUrl(-3001));
        }
	}
}
