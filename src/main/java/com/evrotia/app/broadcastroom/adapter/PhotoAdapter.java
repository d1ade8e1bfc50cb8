/*
 * Shows album photos in recycled rows, loading each AlbumItem's name as the image address through
 * Picasso with the activity as context. Item ids are plain positions.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.model.AlbumItem;
import com.evrotia.app.broadcastroom.ui.BroadcastBaseActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 篮球图片Adapter
 */
public class PhotoAdapter extends BaseAdapter
{
	private ArrayList<AlbumItem> photos;

	private BroadcastBaseActivity activity;
	public PhotoAdapter(BroadcastBaseActivity activity, ArrayList<AlbumItem> photos)
	{
		this.photos = photos;
		this.activity = activity;
	}
	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoHolder holder;
		if (convertView == null) {
			holder = new PhotoHolder();
			convertView = View.inflate(parent.getContext(), R.layout.basketball_live_photo_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.basketball_live_photo);
			convertView.setTag(holder);
		} else {
			holder = (PhotoHolder) convertView.getTag();
		}
		
		// Picasso ties the request to the ImageView, so binding a recycled row replaces its
		// earlier load. No placeholder is set, so the old picture stays until the new one arrives.
		Picasso.with(activity)
		.load(photos.get(position).name)
		.into(holder.image);
		return convertView;
	}
	private class PhotoHolder {
		public ImageView image;
	}
}
