/*
 * Starts a book search when Enter is pressed in the owner's input. It reads the text and shows a
 * toast if it is empty. Otherwise it hides the keyboard, clears suggestions, stores the keyword,
 * and opens a request from code 4024 with pn 1, k set to the keyword, and st 0. The used-search
 * counter grows only for words not searched before.
 */
package com.jb.ggbook.ui.component;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;
import com.jb.util.FileUtils;

import java.net.URLEncoder;

class SearchKeyListener implements View.OnKeyListener {
	
	final SearchBookView owner;
	
	SearchKeyListener(SearchBookView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only Enter key-down is consumed. Enter key-up and all other keys return false so default
		// handling proceeds.
		if ((KeyEvent.KEYCODE_ENTER == keyCode)
				&& ((event.getAction() == KeyEvent.ACTION_DOWN))) {

			String content = owner.input.getText().toString();
			if (content.equals("")) {
				Toast.makeText(owner.context, "请输入搜索内容", Toast.LENGTH_SHORT)
						.show();
			} else {
				// 隐藏键盘
				FileUtils.hideKeyboard(owner.controller.getHost().getActivity());
				owner.clearSearchKeysAdapter();

				ReaderSettings.searchKeyword = content;
				SettingsStore.getInstance().setSearchKeyword(content);

				// 重新加载
				NetRequest request = UrlHelper.createHttpRequest(4024);
				String url = request.getUrl();
				url = UrlHelper.putQueryParam(url,
						"pn", 1);
				url = UrlHelper.putQueryParam(url, "k",
						content);// 关键字
				url = UrlHelper.putQueryParam(url,
						"st", 0);
				request.setUrl(url);
				PageManager ctrl = PageManager.getInstance();
				ctrl.open(request);
				if (!owner.isWordsHadSearch(content)) {
					int usedSearchNum = SettingsStore.getInstance().getUsedSearch();
					++usedSearchNum;
					SettingsStore.getInstance().setUsedSearch(usedSearchNum);
				}
			}
			return true;
		}
		return false;
	}

}
