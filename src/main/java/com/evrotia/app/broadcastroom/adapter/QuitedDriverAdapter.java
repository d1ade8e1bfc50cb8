/*
 * Shows KeyValue pairs as two-column rows, key on the left and value on the right. Both TextViews
 * are cached in a ViewHolder on first inflation, so a recycled row only gets new text. The list is
 * held by reference and item ids are row positions.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.model.KeyValue;

import java.util.ArrayList;

public class QuitedDriverAdapter extends BaseAdapter {

	private ArrayList<KeyValue> pairs;
	
	public QuitedDriverAdapter(ArrayList<KeyValue> pairs){
		this.pairs = pairs;
	}
	
	@Override
	public int getCount() {
		return pairs.size();
	}

	@Override
	public Object getItem(int position) {
		return pairs.get(position);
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
			convertView = View.inflate(parent.getContext(), R.layout.f1_quited_driver_item, null);
			holder.leftText = (TextView) convertView.findViewById(R.id.f1_quited_left_driver);
			holder.rightText = (TextView) convertView.findViewById(R.id.f1_quited_right_driver);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each pair fills one whole row, so n pairs produce n rows.
		holder.leftText.setText(pairs.get(position).key);
		holder.rightText.setText(pairs.get(position).value);
		
		return convertView;
	}
	
	private class ViewHolder {
		public TextView leftText;
		public TextView rightText;
	}

}
