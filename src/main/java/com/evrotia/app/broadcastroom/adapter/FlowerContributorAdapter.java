/*
 * Feeds a list widget one row per Tag, showing "id. name" on one line and an amount followed by
 * the unit character 朵 on the other. getView inflates flower_contributor_item only when no
 * recycled view is passed in, caches its two TextViews in a ViewHolder stored as the view's tag,
 * and reuses that holder on later calls.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.model.Tag;

import java.util.ArrayList;

public class FlowerContributorAdapter extends BaseAdapter {

	/**
	 * The empty list is replaced by the constructor's argument, so the caller must pass a non-null
	 * list for getCount and getView to work.
	 */
	private ArrayList<Tag> contributors = new ArrayList<Tag>();
	
	public FlowerContributorAdapter(ArrayList<Tag> contributors){
		this.contributors = contributors;
	}
	@Override
	public int getCount() {
		return contributors.size();
	}

	@Override
	public Object getItem(int position) {
		return contributors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), R.layout.flower_contributor_item, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.flower_contributor_name);
			holder.amountText = (TextView) convertView.findViewById(R.id.flower_contribut_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Tag contributor = contributors.get(position);
		holder.nameText.setText(contributor.id + ". " + contributor.name);
		// Tag.type is shown as the amount, so type 12 renders as "12 朵".
		holder.amountText.setText(buildSpan(contributor.type + " 朵"));
		
		return convertView;
	}

	private class ViewHolder {
		public TextView nameText;
		public TextView amountText;
	}
	
	// enlarges everything but the trailing unit character
	private Spannable buildSpan(String text) {
		Spannable spanText = new SpannableString(text);
		// The end index text.length() - 1 leaves out only the last character; for "12 朵" (length
		// 4) the span covers indices 0 to 2, so "12 " is drawn at 1.4 times size and 朵 at normal
		// size. The text always ends in " 朵", so the end index is never negative.
		spanText.setSpan(new RelativeSizeSpan(1.4f), 0, text.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		return spanText;
	}
}
