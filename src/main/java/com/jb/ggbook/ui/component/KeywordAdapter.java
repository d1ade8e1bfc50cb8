/*
 * Backs the keyword suggestion list under the search box. setKeywords copies the names of matched
 * book entries into a string list, the BaseAdapter methods render one row per name, and clicking a
 * row runs a search for that name. The click puts the word into the owner's input and hides the
 * keyboard. It then stores the keyword in ReaderSettings and SettingsStore, clears the
 * suggestions, and opens a request built from code 4024 with parameters pn 1, k set to the
 * keyword, and st 0. The used-search counter in SettingsStore rises only when the owner reports
 * the word as not searched before.
 */
package com.jb.ggbook.ui.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.bookdb.BookEntry;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;
import com.jb.util.FileUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

class KeywordAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	
	final SearchBookView owner;

	public KeywordAdapter(SearchBookView owner) {
		this.owner = owner;
		keywords = new ArrayList<String>();
	}

	/**
	 * Clears the list in place, or recreates it if null, and notifies observers on both branches,
	 * so a null tempList empties the suggestions.
	 */
	public void setKeywords(ArrayList<BookEntry> tempList) {
		if (null != keywords) {
			keywords.clear();
		} else {
			keywords = new ArrayList<String>();
		}
		if (null == tempList) {
			notifyDataSetChanged();
		} else {
			BookEntry book = null;
			for (int i = 0; i < tempList.size(); i++) {
				book = tempList.get(i);
				keywords.add(book.getName());
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return null != keywords ? keywords.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Negative or out-of-range positions return null instead of throwing.
		return (null != keywords && position < keywords.size() && position >= 0) ? keywords
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		KeywordViewHolder holder;
		String data = (String) getItem(position);
		// Rows without a holder tag are inflated fresh. Recycled rows reuse their
		// KeywordViewHolder.
		if (null == itemView || null == itemView.getTag()) {
			holder = new KeywordViewHolder(owner);
			itemView = owner.inflater.inflate(R.layout.keywordref_layout,
					null);
			holder.titleView = (TextView) itemView
					.findViewById(R.id.textview1);
			holder.dividerView = (ImageView) itemView
					.findViewById(R.id.devideline);
			itemView.setTag(holder);
		} else {
			holder = (KeywordViewHolder) itemView.getTag();
		}
		holder.titleView.setText(data);
		// The divider under the last row is hidden; with 3 keywords only position 2 hides it.
		if (position == getCount() - 1) {
			holder.dividerView.setVisibility(View.GONE);
		} else {
			holder.dividerView.setVisibility(View.VISIBLE);
		}
		return itemView;
	}

	ArrayList<String> keywords = null;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String strKey = (String) getItem(position);
		owner.input.setText(strKey);
		String content = strKey;
		// An empty keyword only shows a toast and starts no request.
		if (content.equals("")) {
			Toast.makeText(owner.context, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		} else {

			// 隐藏键盘
			FileUtils.hideKeyboard(owner.controller.getHost().getActivity());

			ReaderSettings.searchKeyword = content;
			SettingsStore.getInstance().setSearchKeyword(content);
			owner.clearSearchKeysAdapter();

			// 重新加载
			NetRequest request = UrlHelper
					.createHttpRequest(4024);
			String url = request.getUrl();
			url = UrlHelper.putQueryParam(url, "pn", 1);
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
	}
}
