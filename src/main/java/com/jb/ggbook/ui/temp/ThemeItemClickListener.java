/*
 * Handles taps on theme grid cells by recording the tapped position, applying the theme and
 * reporting a config change.
 */
package com.jb.ggbook.ui.temp;

import android.view.View;
import android.widget.AdapterView;

import com.jb.book.readerui.ThemeStyle;
import com.jb.ggbook.config.ConfigNotifier;

class ThemeItemClickListener implements AdapterView.OnItemClickListener
{
	final ThemeGridView grid;
	
	ThemeItemClickListener(ThemeGridView grid)
	{
		super();
		this.grid=grid;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// pos is set before setTheme runs, because setTheme reads it.
		grid.pos = position;
		ThemeStyle tempStyle =null;
			if(grid.isDayModel)
				tempStyle=(ThemeStyle)ThemeManager.getInstance().dayThemes.get(position);
			else
				tempStyle=(ThemeStyle)ThemeManager.getInstance().nightThemes.get(position);
		 if(tempStyle!=null){
		// setTheme runs on the static ThemeGridView.themeGridView, not on the grid this listener
		// was built with; the config change with code 5 is sent only when a style was found.
		ThemeGridView.themeGridView.setTheme();
		ConfigNotifier.instance.onConfigChanged((byte) 5);
		}
		
	}
}
