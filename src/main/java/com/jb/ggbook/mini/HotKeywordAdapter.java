/*
 * Binds a list of hot search keywords to rows that show the keyword, a rank label "No.n" and a
 * divider, reusing row views through KeywordViewHolder tags. Callers fill the list returned by
 * getKeywords.
 */
package com.jb.ggbook.mini;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.ggbook.mini.tool.R;

import java.util.ArrayList;
import java.util.List;

public class HotKeywordAdapter extends BaseAdapter {

	private List keywords = new ArrayList();

	private LayoutInflater inflater = null;

	/**
	 * Returns the live list, not a copy; every element must be a String, since getView casts it.
	 */
	public List getKeywords() {
		return keywords;
	}

	@Override
	public int getCount() {
		return keywords.size();
	}

	@Override
	public Object getItem(int position) {
		// Items and ids are not exposed; rows are built from position alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		String currentKeyword = (String) keywords.get(position);

		KeywordViewHolder viewHolder = null;
		// A new row is inflated only when no recycled view is passed in; a recycled row carries
		// its holder in its tag.
		if (convertView == null) {
			v = inflater.inflate(R.layout.hot_keyword_item, null);
			viewHolder = new KeywordViewHolder(this);
			v.setTag(viewHolder);
			viewHolder.keywordText = (TextView) v.findViewById(R.id.tv);
			viewHolder.topLabel = (TextView) v.findViewById(R.id.lsTop);
			viewHolder.rankText = (TextView) v.findViewById(R.id.ivRank);
			viewHolder.divider = (ImageView) v.findViewById(R.id.devide);
		} else {
			viewHolder = (KeywordViewHolder) convertView.getTag();
		}

		viewHolder.keywordText.setText(currentKeyword);
		// The rank is position plus one: position 0 shows "No.1" with the top label and the no1
		// background, position 1 uses no2, and every later row uses no3.
		viewHolder.rankText.setText("No." + (position + 1));
		if (position == 0) {
			viewHolder.topLabel.setVisibility(View.VISIBLE);
			viewHolder.rankText.setBackgroundResource(R.drawable.no1);
		} else {
			viewHolder.topLabel.setVisibility(View.GONE);
			if (position == 1) {
				viewHolder.rankText.setBackgroundResource(R.drawable.no2);
			} else {
				viewHolder.rankText.setBackgroundResource(R.drawable.no3);
			}
		}
		
		// The last row's divider is made INVISIBLE, so it keeps its space; with 5 keywords,
		// position 4 hides it.
		if(position == getCount() - 1) {
			viewHolder.divider.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.divider.setVisibility(View.VISIBLE);
		}
		
		return v;
	}

	public HotKeywordAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

}
