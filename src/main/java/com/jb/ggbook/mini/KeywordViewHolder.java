/*
 * Caches one keyword row's views, filled in by HotKeywordAdapter.getView and stored in that row's
 * tag.
 */
package com.jb.ggbook.mini;

import android.widget.ImageView;
import android.widget.TextView;

class KeywordViewHolder {

	final HotKeywordAdapter adapter;
	TextView keywordText = null;
	TextView rankText = null;
	TextView topLabel = null;
	ImageView divider = null;

	KeywordViewHolder(HotKeywordAdapter adapter) {
		this.adapter = adapter;

	}
}
