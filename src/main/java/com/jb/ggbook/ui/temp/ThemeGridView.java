/*
 * Grid of theme thumbnails for either day or night mode. addData picks the list from ThemeManager
 * and installs a ThemeAdapter, and init records the display density and width that the adapter
 * uses for scaling and registers the click listener. A click stores the position in pos, and
 * setTheme then writes the chosen theme id into ReaderConfig, may bump a per-theme counter, and
 * redraws the grid.
 */
package com.jb.ggbook.ui.temp;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.widget.GridView;

import com.jb.book.readerui.ThemeStyle;
import com.jb.book.settings.ReaderConfig;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.component.DisplayScaler;

import java.util.ArrayList;

public class ThemeGridView extends GridView {

	/**
	 * Holds the most recently constructed grid; the click listener calls setTheme through this
	 * reference.
	 */
	public static ThemeGridView themeGridView;
	/**
	 * Root folder for theme thumbnails kept on external storage; the adapter adds icon and the
	 * theme's imagePath.
	 */
	public static String saveFilePath = Environment.getExternalStorageDirectory() + "/GGBook/ReadTheme";

	// position of the selected theme
	int pos = 0;
	private ThemeAdapter themeAdapter;
	/**
	 * The same list object as ThemeManager's day or night list, so changes to that list show up
	 * here.
	 */
	ArrayList list;
	float density;
	int portraitScreenW;
	private boolean mark = false;

	boolean isDayModel;
	Matrix mtrx = new Matrix();
	
	public ThemeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		themeGridView = this;
	}

	/**
	 * Must run before refrush or setTheme, since both use the adapter created here.
	 */
	public void addData(boolean isDayModel) {
		this.isDayModel = isDayModel;
		if (this.isDayModel == true) {
			list = ThemeManager.getInstance().dayThemes; 
		} else {
			list = ThemeManager.getInstance().nightThemes;
		}
		themeAdapter = new ThemeAdapter(this, getContext());
		setAdapter(themeAdapter);
	}

	public void getScore() {
	}

	/**
	 * Fills density and portraitScreenW, which the adapter's thumbnail scaling depends on.
	 */
	public void init() {
		Display display = GGBookMini.getInstance().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		density = dm.density;
		portraitScreenW = (int) DisplayScaler.screenWidth;
		setOnItemClickListener(new ThemeItemClickListener(this));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// While mark is true, down, up and move events are consumed here and never reach the
			// GridView.
			if (mark)
				return true;
			break;
		case MotionEvent.ACTION_UP:
			if (mark)
				return true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mark)
				return true;
			break;
		}
		return super.onTouchEvent(event);
	}

	public void refrush() {
		themeAdapter.notifyDataSetChanged();
		this.invalidate();
	}

	/**
	 * pos must be a valid index in the current day or night list.
	 */
	public void setTheme() {
		if (isDayModel == true) {
			ThemeStyle ts = (ThemeStyle) ThemeManager.getInstance().dayThemes.get(pos);
			// The day theme id is written to ReaderConfig.animationMode, the value the adapter
			// compares to place the mark.
			ReaderConfig.animationMode=ts.paddingTop;
			// With autoTurn on, the stored counter for the chosen day theme (ids 1 to 5) goes up
			// by one; other ids change no counter.
			if(ReaderSettings.autoTurn){
				switch (ReaderConfig.animationMode) {
				case 1:
					int tempSkin=SettingsStore.getInstance().getSettingReadBg1();
					SettingsStore.getInstance().setSettingReadBg1(++tempSkin);
					break;
				case 2:
					tempSkin=SettingsStore.getInstance().getSettingReadBg2();
					SettingsStore.getInstance().setSettingReadBg2(++tempSkin);
					break;
				case 3:
					tempSkin=SettingsStore.getInstance().getSettingReadBg3();
					SettingsStore.getInstance().setSettingReadBg3(++tempSkin);
					break;
				case 4:
					tempSkin=SettingsStore.getInstance().getSettingReadBg4();
					SettingsStore.getInstance().setSettingReadBg4(++tempSkin);
					break;
				case 5:
					tempSkin=SettingsStore.getInstance().getSettingReadBg5();
					SettingsStore.getInstance().setSettingReadBg5(++tempSkin);
					break;

				default:
					break;
				}
				
			}
			
		} else {
			ThemeStyle ts = (ThemeStyle) ThemeManager.getInstance().nightThemes.get(pos);
			// Night theme ids go to ReaderConfig.fontWeight, and only ids 1 to 3 have counters.
			ReaderConfig.fontWeight=ts.paddingTop;
			if(ReaderSettings.autoTurn)
			switch (ReaderConfig.fontWeight) {
			case 1:
				int tempSkin=SettingsStore.getInstance().getSettingReadBg6();
				SettingsStore.getInstance().setSettingReadBg6(++tempSkin);
				break;
			case 2:
				tempSkin=SettingsStore.getInstance().getSettingReadBg7();
				SettingsStore.getInstance().setSettingReadBg7(++tempSkin);
				break;
			case 3:
				tempSkin=SettingsStore.getInstance().getSettingReadBg8();
				SettingsStore.getInstance().setSettingReadBg8(++tempSkin);
				break;

			default:
				break;
			}
			
		}
		// Redraws the grid so the mark moves to the newly chosen cell.
		refrush();
	}

}
