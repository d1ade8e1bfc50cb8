/*
 * Runs a search screen that inflates search_book_layout into itself and holds a text input with a
 * clear icon, a keyword suggestion list (KeywordAdapter) and a hot-word list (HotKeywordAdapter).
 * On load it attaches the text watcher and requests page 4002; BookList replies refill the hot
 * words with book names. The search button and hot-word taps both store the keyword in
 * ReaderSettings and SettingsStore, clear the suggestions, and open a 4024 request carrying pn=1,
 * k=keyword and st=0 through PageManager. Back presses and unloading empty the suggestion list.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.api.response.BookList;
import com.jb.ggbook.api.response.model.BookDetail;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.mini.HotKeywordAdapter;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.mini.view.MainTopView;
import com.jb.ggbook.services.EntrySearcher;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;
import com.jb.util.FileUtils;

import java.net.URLEncoder;
import java.util.List;

public class SearchBookView extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener, ComponentCallback {
	LinearLayout searchBtn = null;
	LayoutInflater inflater;
	Context context;
	EditText input;
	ImageView iv;
	Animation mTranslateAnimation = null;
	BottomView bottomView = null;
	int pn = 1;
	int staticCount = 1;/* 统计 */

	/** 清除按钮 */
	ImageView clearImg = null;

	/** 搜索热词 */
	private ListView lvHotword = null;

	/** 热词适配器 */
	private HotKeywordAdapter hotAdapter = null;

	private ListView listviewKeyWord;

	KeywordAdapter adapter = null;

	BasePage controller;
	int funid;
	int cacheType;

	/** 顶部布局 */
	private MainTopView topview = null;

	public SearchBookView(Context context, BasePage controller,
			int funid, int cacheType) {
		super(context);
		this.context = context;
		this.controller = controller;
		this.funid = funid;
		this.cacheType = cacheType;

		init();
	}

	/**
	 * Empties the adapter's keyword list directly and notifies, but only when there is something
	 * to clear.
	 */
	final void clearSearchKeysAdapter() {
		if (null != this.adapter && 0 < this.adapter.getCount()) {
			this.adapter.keywords.clear();
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public int getCacheType() {
		return this.cacheType;
	}

	@Override
	public BasePage getController() {
		return this.controller;
	}

	@Override
	public int getFunid() {
		return this.funid;
	}

	/**
	 * Returns true only when suggestions were showing and have just been cleared, so the first
	 * back press dismisses the list; with an empty list the press is not consumed.
	 */
	@Override
	public boolean handleBackKeyEvent() {
		boolean consumed = false;
		if ((null != this.adapter) && (0 < this.adapter.getCount())) {
			consumed = true;
			this.adapter.keywords.clear();
			this.adapter.notifyDataSetChanged();
		}
		return consumed;
	}

	/**
	 * Shared path for hot-word taps. Unlike the search button, it does no empty check and no stat
	 * count, and it also saves the keyword as a search hot word.
	 */
	public void handleClickListener(String keyword) {
		FileUtils.hideKeyboard(this.controller.getHost().getActivity());
		this.input.setText(keyword);
		ReaderSettings.searchKeyword = keyword;
		clearSearchKeysAdapter();
		
		String keywordText = keyword.toString();
		SettingsStore.getInstance().setSearchKeyword(
				keywordText);

		// Builds the request from id 4024 and adds pn=1, k=keyword and st=0; for example, keyword
		// "abc" yields the base URL with pn=1, k=abc and st=0 added.
		NetRequest request = UrlHelper.createHttpRequest(4024);
		String url = UrlHelper.putQueryParam(request.getUrl(),
				"pn", Integer.valueOf(1));
		url = UrlHelper.putQueryParam(url, "k",
				keywordText);
		url = UrlHelper.putQueryParam(url, "st",
				Integer.valueOf(0));
		request.setUrl(url);
		PageManager.getInstance().open(request);
		SettingsStore.getInstance().setSearchHotWord(
				keywordText);
	}

	public void init() {
		this.inflater = LayoutInflater.from(this.context);
		// Inflating with this as the root attaches the layout to this view and returns it, so
		// view.findViewById and plain findViewById search the same tree.
		View view = this.inflater
				.inflate(R.layout.search_book_layout, this);

		this.input = ((EditText) view.findViewById(R.id.input));

		this.clearImg = ((ImageView) view.findViewById(R.id.clearicon));
		this.clearImg.setOnClickListener(this);

		this.listviewKeyWord = ((ListView) view
				.findViewById(R.id.keyword_listview));

		this.adapter = new KeywordAdapter(this);
		this.listviewKeyWord.setAdapter(this.adapter);
		this.listviewKeyWord.setOnItemClickListener(this.adapter);
		this.listviewKeyWord.setDividerHeight(0);

		this.hotAdapter = new HotKeywordAdapter(getContext());
		this.lvHotword = ((ListView) findViewById(R.id.lv_hotword));
		this.lvHotword.setAdapter(this.hotAdapter);
		this.lvHotword.setOnItemClickListener(this);
		this.lvHotword.setDividerHeight(0);

		this.bottomView = ((BottomView) findViewById(R.id.bottomview));
		this.bottomView.setTab(4);

		this.input.setOnKeyListener(new SearchKeyListener(this));

		this.searchBtn = ((LinearLayout) view
				.findViewById(R.id.search_btn));
		this.searchBtn.setOnClickListener(this);

		this.topview = ((MainTopView) findViewById(R.id.topview));
		this.topview.SetTitle("搜索");
	}

	/**
	 * Scans the static BookListAdapter.searchRecords in order and returns true at the first record
	 * whose keyword equals the given one.
	 */
	public boolean isWordsHadSearch(String keyword) {
		for (int i = 0; i < BookListAdapter.searchRecords.size(); i++) {
			SearchRecord record = (SearchRecord) BookListAdapter.searchRecords.get(i);
			if (((SearchRecord) BookListAdapter.searchRecords.get(i)).keyword
					.equals(keyword))
				return true;
		}
		return false;
	}

	@Override
	public void onChangeThemeNotify(String url) {

	}

	public void onClick(View view) {

		int i = view.getId();
		if (i == R.id.search_btn) {

			String keyword = this.input.getText().toString();
			// Only the exact empty string is rejected, with a toast and an early return before any
			// state changes; text made only of spaces is searched as typed.
			if (keyword.equals("")) {
				Toast.makeText(this.context, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				return;
			}
			FileUtils.hideKeyboard(this.controller.getHost().getActivity());
			clearSearchKeysAdapter();
			ReaderSettings.searchKeyword = keyword;
			SettingsStore.getInstance()
					.setSearchKeyword(keyword);

			NetRequest request = UrlHelper.createHttpRequest(4024);
			String url = UrlHelper.putQueryParam(request.getUrl(),
					"pn", Integer.valueOf(1));
			url = UrlHelper.putQueryParam(url, "k",
					keyword);
			url = UrlHelper.putQueryParam(url, "st",
					Integer.valueOf(0));
			request.setUrl(url);
			PageManager.getInstance().open(request);
			// Read, increment and write of the button counter, done only when stats are enabled.
			if (ReaderSettings.statEnabled) {
				int n = SettingsStore.getInstance().getSearchSearchButton();
				n++;
				SettingsStore.getInstance().setSearchSearchButton(n);
			}
		} else if (i == R.id.clearicon) {
			this.input.setText("");
		}

	}

	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// position indexes the hot-keyword list, which onUpdateDateNotify refills on each BookList
		// reply.
		String keyword = (String) this.hotAdapter.getKeywords().get(position);
		handleClickListener(keyword);
	}

	public void onLoadedNotify(Object data) {
		if (null != this.input) {
			// Removing before adding keeps a single registration of the watcher across repeated
			// load notifications.
			this.input.removeTextChangedListener(this.mTextWatcher);
			this.input.addTextChangedListener(this.mTextWatcher);
			if (this.input.getText().toString().equals("")) {
				this.clearImg.setVisibility(View.GONE);
			}
		}

		// Requests hot words from auto URL 4002 with pty=1 and pn=1; the reply arrives in
		// onUpdateDateNotify.
		String url = UrlHelper.putQueryParam(
				UrlHelper.buildAutoUrl(4002),
				"pty", Integer.valueOf(1));
		url = UrlHelper.putQueryParam(url, "pn", Integer.valueOf(1));
		controller.requestPage(
				url,
				4002, null);

		this.topview.LoadMsgCount();

	}

	@Override
	public void onOperationResultNotify(Object resp, byte result) {

	}

	/**
	 * Returning true consumes every touch that reaches this view, so it is not passed on to the
	 * parent's onTouchEvent.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		return true;
	}

	@Override
	public void onUnloadedNotify(Object data) {

		// Unloading clears the EntrySearcher cache and then the suggestion list.
		EntrySearcher.getInstance().clearCache();
		clearSearchKeysAdapter();
	}

	@Override
	public int onUpdateDateNotify(final String url,
			final Object dataObj, byte type) {
		// Type 2 returns 1 without reading the data. A BookList replaces the hot keywords with its
		// items' book names and returns 0, and anything else also returns 0.
		if (type == 2)
			return 1;
		else if (dataObj instanceof BookList){
			BookList bookList = (BookList) dataObj;
			hotAdapter.getKeywords().clear();
			for (BookDetail bd: (List<BookDetail>) bookList.getItems()){
				hotAdapter.getKeywords().add(bd.getBookName());
			}
			hotAdapter.notifyDataSetChanged();
		}
		return 0;
	}

	/**
	 * Field initialisers run right after super(context) and before init(), so the watcher exists
	 * before onLoadedNotify attaches it.
	 */
	private TextWatcher mTextWatcher = new SearchTextWatcher(this);

	@Override
	public boolean recycle() {
		return false;
	}

}
