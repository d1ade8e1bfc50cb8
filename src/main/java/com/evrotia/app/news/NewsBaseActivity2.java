/*
 * Base for the news screens. It builds the shared options menu in its day or night form and sends
 * each chosen item to refresh, exit, feedback or the theme toggle. It also reports start and stop
 * to the analytics tracker and adds slide transitions to each finish and startActivity. Subclasses
 * supply refresh, which the refresh item calls.
 */
package com.evrotia.app.news;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.evrotia.app.common.ThemedActivity;
import com.evrotia.app.data.AppHelper;
import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.entity.ContextSettingsManager;
import com.evrotia.app.entity.SettingsManager;
import com.evrotia.app.view.MenuActions;

public abstract class NewsBaseActivity2 extends ThemedActivity {

    /**
     * Created along with the activity object and bound to it; every menu action below goes through
     * it.
     */
    private MenuActions menuActions = new MenuActions(this);
    protected ContextSettingsManager currentUser = SettingsManager.getCachedInstance();

    void openFeedback() {
        menuActions.openFeedback();
    }

    void exitApp() {
        menuActions.goHome();
    }

    void toggleNightMode() {
        menuActions.toggleSetting();
    }

    abstract void refresh();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from doubling when this runs again on the same menu.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ThemeHelper.isNightMode() ? R.menu.main_night
                : R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        // The parent class gets each item first. Only items it leaves unhandled reach the checks
        // below, and an unknown id returns false.
        if (super.onOptionsItemSelected(item)) {
            returnValue = true;
        } else if (item.getItemId() == R.id.refreshMenu) {
            refresh();
        } else if (item.getItemId() == R.id.exitMenu) {
            exitApp();
        } else if (item.getItemId() == R.id.feedbackMenu) {
            openFeedback();
        } else if (item.getItemId() == R.id.settingsMenu) {
            toggleNightMode();
            // The mode is read after the toggle, so the icon and title follow the new mode: the
            // sun icon shows while night mode is on.
            if(ThemeHelper.isNightMode()) {
                item.setIcon(R.drawable.menu_icon_sun);
                item.setTitle("普通模式");
            }else{
                item.setIcon(R.drawable.menu_icon_moon);
                item.setTitle("夜间模式");
            }
        } else {
            returnValue = false;
        }
        return returnValue;
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is applied right after the switch is requested, so every subclass and
        // every caller gets it with no extra code.
        AppHelper.pushRight(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        AppHelper.pushLeft(this);
    }

    @Override
    protected void hideKeyboard() {
        View view = getWindow().peekDecorView();
        // peekDecorView returns null before the window's decor exists, and then there is no window
        // token to hide a keyboard from.
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
