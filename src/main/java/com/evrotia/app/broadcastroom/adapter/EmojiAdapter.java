/*
 * Supplies emoji image views from a list of Emoji objects, inflating emoji_item rows and reusing
 * them through an EmojiHolder tag.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.model.Emoji;

import java.util.ArrayList;

/**
 * Emoji Adapter
 */
public class EmojiAdapter extends BaseAdapter
{
	private ArrayList<Emoji> emojis;

	public EmojiAdapter(ArrayList<Emoji> emojis)
	{
		this.emojis = emojis;
	}

	@Override
	public int getCount() {
		return emojis.size();
	}

	@Override
	public Object getItem(int position) {
		return emojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The Emoji id is a drawable resource id. It serves as the row id here and as the image
		// resource in getView, so two entries with the same drawable share an id.
		return emojis.get(position).id;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmojiHolder holder;
		if (convertView == null) {			
			convertView = View.inflate(parent.getContext(), R.layout.emoji_item, null);
			holder = new EmojiHolder();
			holder.emojiImage = (ImageView) convertView.findViewById(R.id.emoji);
			convertView.setTag(holder);
		} else {
			holder = (EmojiHolder) convertView.getTag();
		}
		holder.emojiImage.setImageResource(emojis.get(position).id);
		return convertView;
	}
	class EmojiHolder {
		public ImageView emojiImage;
	}
}
