/*
 * Holds a tab item in public fields that callers set directly. The title falls back to the title
 * from the attached Volume's extra. The key is built from the numeric id, and the view type is
 * fixed.
 */
package com.jb.ggbook.ui.component.tabitem;

import android.graphics.drawable.Drawable;

import com.jb.ggbook.api.response.model.Volume;

public class DefaultTabItem implements TabItem{
	public int id;
	public Drawable icon;
	public String description;
	public String subtitle;
	public String key;
	public String title;
	public String hint;
	public Volume data;

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	// falls back to the title of the attached data when no title was set
	@Override
	public String getTitle() {
		return null!=title?title:(null!=data&&null!=data.getExtra()?data.getExtra().getTitle():null);
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getKey() {
		// The key is the id as text, so id 7 gives "7"; the key field is not read here.
		return id+"";
	}

	@Override
	public int getViewType() {
		// Every instance reports view type 3, whatever its data.
		return 3;
	}

}
