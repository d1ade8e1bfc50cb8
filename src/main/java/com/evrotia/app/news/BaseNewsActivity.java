/*
 * Base activity that keeps its screen in step with the night-mode setting. It registers with the
 * shared settings on create and unregisters when finishing or destroyed. A change to the "isNight"
 * preference, and every onResume, recolors rootView through onNightModeChanged, which subclasses
 * extend for their own views. applyListTheme recolors a pull-to-refresh list the same way.
 */
package com.evrotia.app.news;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrotia.app.entity.ContextSettingsManager;
import com.evrotia.app.entity.SettingsManager;
import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.data.ViewUtils;
import com.evrotia.app.view.NightModeListener;

public abstract class BaseNewsActivity extends Activity
        implements SharedPreferences.OnSharedPreferenceChangeListener, NightModeListener {

    private final String nightKey = "isNight";

    protected ContextSettingsManager settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = SettingsManager.getInstance(getApplicationContext());
        settings.registerListener(this);
    }

    protected View rootView;
    private ListView listView;

    @Override
    protected void onResume() {
        // rootView is looked up once: the view with id root if the layout has one, otherwise the
        // window's decor view.
        if (rootView == null) {
            rootView = findViewById(R.id.root);
        }
        if (rootView == null) {
            rootView = getWindow().getDecorView();
        }
        // Night mode is reapplied on each resume, so a setting changed while this screen was in
        // the background still takes effect.
        applyNightMode();
        rootView.invalidate();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Unregistering here as well as in onDestroy means a finishing screen stops reacting to
        // preference changes from its pause onward.
        if (isFinishing()) {
            settings.unregisterListener(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        settings.unregisterListener(this);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        if (isNightKey(key)) {
            applyNightMode();
        }
    }

    protected void applyListTheme(PullToRefreshListView pullToRefreshListView,
                                  boolean isNight) {
        // The list view is cached from the first call, so later calls recolor that same list even
        // when handed another pull-to-refresh view.
        if (listView == null) {
            listView = pullToRefreshListView.getRefreshableView();
        }
        listView.setDividerHeight(0);

        if (isNight) {
            listView.setBackgroundColor(ThemeHelper.darkTextColor);
            ViewUtils.setBackgroundColorCompat(this, pullToRefreshListView,
                    ThemeHelper.darkTextColor);
        } else {
            listView.setBackgroundColor(ThemeHelper.lightBackgroundColor);
            ViewUtils.setBackgroundColorCompat(this, pullToRefreshListView,
                    ThemeHelper.lightBackgroundColor);
        }
    }

    protected boolean isNightKey(String key) {
        return nightKey.equals(key);
    }

    public void applyNightMode() {
        applyNightMode(settings.isNightMode());
    }

    public void applyNightMode(boolean isNight) {
        onNightModeChanged(isNight);
    }

    public void onNightModeChanged(boolean isNight) {
        // Before the first onResume, rootView is null and nothing is recolored; onResume applies
        // the theme at that point.
        if (rootView != null) {
            rootView.setBackgroundColor(isNight ? ThemeHelper.darkTextColor
                    : ThemeHelper.lightBackgroundColor);
            ThemeHelper.applyThemeRecursive(rootView, isNight);
            rootView.invalidate();
        }
    }
}
