/*
 * Supplies the selection dialog's rows as plain text views, one per action label read from
 * resources.
 */
package com.jb.book.readerui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jb.ggbook.mini.tool.R;

class SearchActionAdapter extends BaseAdapter {
	
	final SelectionActionMenu owner;
	
	SearchActionAdapter(SelectionActionMenu owner){
		this.owner = owner;
		// The order here must match the indexes in ActionDialogClickListener: 0 is the web search,
		// 1 the encyclopedia search and 2 the translation.
		items = new String[] { owner.context.getString(R.string.search_google), owner.context.getString(R.string.search_wiki),owner.context.getString(R.string.translate_google) };
	}
	
    private String[] items; 
	public int getCount() {
		return items.length;
	}

    public Object getItem(int position) {
        return items[position];
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a new row on every call, 80 pixels high with black text and 20 pixels of left
     * padding. Text size 20 is interpreted in scaled pixels.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v = new TextView(owner.context);
        v.setHeight(80);
        v.setGravity(Gravity.CENTER_VERTICAL);
        v.setTextColor(Color.BLACK);
        v.setPadding(20, 0, 0, 0);
        v.setText(items[position]);
        v.setTextSize(20);
        return v;
    }
}
