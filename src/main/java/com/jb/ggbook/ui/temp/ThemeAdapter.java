/*
 * Grid adapter that shows one thumbnail per theme from ThemeManager's day or night list, chosen by
 * the owning ThemeGridView. It reads the grid's list, day flag, scale matrix, density and screen
 * width, so ThemeGridView.addData and init must have run first. The mark on each cell shows which
 * theme id matches the one saved in ReaderConfig.
 */
package com.jb.ggbook.ui.temp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.book.readerui.ThemeStyle;
import com.jb.book.render.SkippingInputStream;
import com.jb.book.settings.ReaderConfig;
import com.jb.ggbook.mini.tool.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class ThemeAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	/**
	 * The owning grid supplies the theme list and the sizing state that getView uses.
	 */
	final ThemeGridView grid;
	public ThemeAdapter(ThemeGridView grid,Context context) {
		super();
		this.grid=grid;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return grid.list.size();
	}
	@Override
	public Object getItem(int position) {
		// Items are identified by position only; the theme itself is looked up again in getView.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if (grid.list == null)
			return null;
		// Inflates a new cell only when there is none to recycle.
		if (convertView == null)// 如果没有view
		{
			v = this.inflater.inflate(R.layout.item_themeset, null);
		} else {
			v = convertView;
		}
		ImageView themeImageView = (ImageView) v.findViewById(R.id.themeImage);
		TextView name = (TextView) v.findViewById(R.id.themeName);
		ImageView themeMark = (ImageView) v.findViewById(R.id.themeMark);
		{
			ThemeStyle ts =null;
			if(grid.isDayModel)
			{
			ts = (ThemeStyle) ThemeManager.getInstance().dayThemes.get(position);
			// Day theme ids are stored in ReaderConfig.animationMode, so the mark is shown on the
			// cell whose id equals that value.
			if(ReaderConfig.animationMode==ts.paddingTop){
				themeMark.setVisibility(View.VISIBLE);
			}else{
				themeMark.setVisibility(View.GONE);
			}
			
			}else
			{
				ts = (ThemeStyle) ThemeManager.getInstance().nightThemes.get(position);
				// Night theme ids are compared with ReaderConfig.fontWeight instead.
				if(ReaderConfig.fontWeight==ts.paddingTop){
					themeMark.setVisibility(View.VISIBLE);
				}else{
					themeMark.setVisibility(View.GONE);
				}
				
			}
		}

		ThemeStyle ts = null;
		try {
			Bitmap bitmap = null;
			if (grid.isDayModel)
				ts = (ThemeStyle) ThemeManager.getInstance().dayThemes.get(position);
			else 
				ts = (ThemeStyle) ThemeManager.getInstance().nightThemes.get(position);
			// downloaded themes are read from the sd card, built-in ones from the assets
			if((ts.styleId != 2) && ((ts.paddingLeft != 0) || (ts.paddingTop >= 6)) && ((ts.paddingLeft != 1) || (ts.paddingTop >= 4)) && (ts.styleId != 2)){
				StringBuilder strb = new StringBuilder();
				strb.append(ThemeGridView.saveFilePath).append(File.separator).append("icon").append(File.separator).append(ts.imagePath);
				String themeThumbnail = strb.toString();
				File f=new File(themeThumbnail);
				FileInputStream fis=new FileInputStream(f);
				// The file stream is wrapped in SkippingInputStream before decoding; asset
				// thumbnails are decoded straight from their stream.
				bitmap = BitmapFactory.decodeStream(new SkippingInputStream(fis));
				fis.close();
			}else{
				InputStream im=grid.getContext().getResources().getAssets().open(((ThemeStyle) grid.list.get(position)).imagePath);
				bitmap = BitmapFactory.decodeStream(im);
				im.close();
			}
			grid.mtrx.reset();
			// Three thumbnails share the screen width minus 32 dp; at width 720 and density 2, s
			// is 656, so a 100-pixel-wide bitmap is scaled by about 2.19 to roughly 219 pixels.
			float s = grid.portraitScreenW - 32 * grid.density;
			// The same factor is used for both axes, which keeps the aspect ratio.
			grid.mtrx.postScale(s / 3 / bitmap.getWidth(), s / 3 / bitmap.getWidth());
			themeImageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), grid.mtrx, true));
		} catch (IOException e) {
			e.printStackTrace();
			themeImageView.setImageDrawable(null);
		}
		// Labels are 1-based, so position 0 shows "(1)".
		name.setText("(" + (position+1) + ")");
		return v;
	}
}
