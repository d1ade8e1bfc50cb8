/*
 * Runs a list screen built on AppListActivity. onCreate first restores a saved item count, and
 * then any setContentView overload finds the PullToRefreshListView, hooks the back view to close()
 * and calls setupList. The count is saved under the key "start" and read back under that same key.
 * The nested ActivityLauncher starts this screen from any Context.
 */
package com.evrotia.app.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public final class AppsActivity_ extends AppListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so itemCount already holds the saved value while the parent
        // sets up and when setupList later runs.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apps);
    }

    private void restoreState(Bundle savedInstanceState) {
        readStartIndex(savedInstanceState);
    }

    private void initViews() {
        // Assigned before setupList, which is the last step of initViews.
        listView = ((PullToRefreshListView) (findViewById(R.id.listView)));
        {
            View view = findViewById(R.id.back);
            // A layout without a back view simply gets no close handler.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                         close();
                    }

                });
            }
        }
        setupList();
    }

    /**
     * Each of the three overloads calls initViews after the content is set, because findViewById
     * only sees views that are already inflated; calling setContentView twice wires the views
     * twice.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The key "start" must match the one read in readStartIndex.
        bundle.putInt("start", itemCount);
    }

    private void readStartIndex(Bundle saveBundle) {
        // On a first launch the bundle is null, so itemCount keeps its initial value.
        if (saveBundle != null) {
            itemCount = saveBundle.getInt("start");
        }
    }

    public static class ActivityLauncher {

        private Context hostContext;
        /**
         * Built once in the constructor, so every launch call sends the same Intent.
         */
        private final Intent launchIntent;

        public ActivityLauncher(Context context) {
            hostContext = context;
            launchIntent = new Intent(context, AppsActivity_.class);
        }

        public void launch() {
            hostContext.startActivity(launchIntent);
        }
    }

}
