/*
 * Shows a list of photos, loading the value in each AlbumItem's name field with Picasso into the
 * ImageView of a recycled row. The activity passed in is the context given to Picasso, and both it
 * and the list are held for the adapter's lifetime.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.model.AlbumItem;
import com.evrotia.app.broadcastroom.ui.BaseActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PhotoAdapter2 extends BaseAdapter {

	
	private ArrayList<AlbumItem> photos;
	private BaseActivity activity;
	
	public PhotoAdapter2(BaseActivity activity, ArrayList<AlbumItem> photos) {
		this.photos = photos;
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int pos) {
		return photos.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), R.layout.basketball_live_photo_item, null);
			holder.photoView = (ImageView) convertView.findViewById(R.id.basketball_live_photo);	
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Picasso's into on a reused ImageView cancels any earlier request for that view, so a row
		// recycled during a fast scroll does not end up with the previous position's photo.
		Picasso.with(activity).load(photos.get(pos).name).into(holder.photoView);
		
		return convertView;
	}
	
	private class ViewHolder {
		public ImageView photoView;
		
	}

	
	
}
