/*
 * List adapter that shows each string of an array as one row inflated from bs_showtype_item. The
 * row's TextView is kept as the view's tag, so a reused row needs no lookup.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.ggbook.mini.tool.R;

public class ShowTypeAdapter extends BaseAdapter {
	private Context context;
	private String[] items;

	public ShowTypeAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so the list shows no rows.
		return null == items ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		// A null array or an out-of-range position gives null instead of throwing.
		return (null != items && position < items.length && position >= 0) ? items[position]
				: null;
	}

	@Override
	public long getItemId(int position) {
		return null != items && position <= items.length ? position : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		String item = getItem(position).toString();
		TextView mTypeTv;
		
		// A recycled row already carries its TextView as tag; otherwise a fresh row is inflated
		// without a parent and tagged for later reuse.
		if (null != convertView && null != convertView.getTag()) {
                mTypeTv = (TextView) convertView.getTag();                
            } else {
            	LinearLayout convertViewTmp = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bs_showtype_item, null);
            	view = convertViewTmp;
            	mTypeTv = (TextView) convertViewTmp.findViewById(R.id.type_tv);
            	view.setTag(mTypeTv);
         }
		if (item != null) {
			mTypeTv.setText(item);
		}		

		return view;
	}

}
