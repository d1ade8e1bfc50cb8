/*
 * Shows a pull-to-refresh list of live programs for one channel at a time, with the channel chosen
 * through setCurrentIndex from the title bar. Loading a channel builds one request per calendar
 * day and fires them all together. onTaskFinished waits until every TaskInfo is marked loaded,
 * then parses the results into liveList and either builds or refreshes the adapter. A second mode,
 * entered through registerDownloadReceiver, refills liveList with locally stored rows flagged
 * ShouldNote; notesLoaded marks that mode, and the back key leaves it. Each channel's scroll
 * position is saved when scrolling goes idle and restored after each bind.
 */
package com.evrotia.app.news;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrotia.app.adapter.LiveAdapter;
import com.evrotia.app.common.BaseListActivity;
import com.evrotia.app.common.ListPositionHolder;
import com.evrotia.app.common.ListViewControl;
import com.evrotia.app.common.LiveRoomLauncher;
import com.evrotia.app.common.NewsApplicationBase;
import com.evrotia.app.db.DaoSession;
import com.evrotia.app.db.Live;
import com.evrotia.app.db.LiveDao;
import com.evrotia.app.entity.LiveGame;
import com.evrotia.app.entity.LiveGameList;
import com.evrotia.app.view.ChannelTitleBar;
import com.evrotia.app.view.LiveHeaderLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveChannelFragment extends BaseListActivity implements AdapterView.OnItemClickListener,
        ListViewControl, ListPositionHolder, ChannelTitleBar.ChannelTitleHost {

    PullToRefreshListView listView;

    TextView emptyText;

    ImageView tipsIcon;

    private LiveHeaderLayout headerTips;
    private boolean notesLoaded = false;
    /**
     * Static, so the last chosen channel outlives this instance and is reapplied by
     * attachDownloadListener.
     */
    private static int selectedChannel = 0;
    private int channelIndex;
    /**
     * One first-visible position per channel, sized from channelNames in attachDownloadListener
     * and indexed by channelIndex.
     */
    private int[] scrollPositions;
    String title;

    String[] channelNames;
    String[] channelIds;

    /**
     * One per-day request. loaded turns true when its callback runs, even if result is null, so
     * onTaskFinished can tell "all answered" apart from "all succeeded".
     */
    private static class TaskInfo {
        private String url;
        private boolean loaded;
        private JSONObject result;

        private TaskInfo(String url) {
            this.loaded = false;
            this.result = null;
            this.url = url;
        }
    }

    /**
     * Non-null while a load is in flight; loadChannel refuses to start while it is set.
     */
    private ArrayList<TaskInfo> tasks = null;

    @Override
    protected void onResume() {
        // Re-reads the notes from the database when the screen returns, so notes mode shows the
        // current ShouldNote rows.
        super.onResume();
        if (notesLoaded) {
            showProgress();
            loadNotesFromDb();
            tipsIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void saveScrollPosition2() {
        scrollPositions[channelIndex] = listView.getRefreshableView().getFirstVisiblePosition();
    }

    @Override
    public String[] getItemTitles() {
        return channelNames;
    }

    @Override
    public void setCurrentIndex(int newIndex) {
        // Resets all per-load state first. Clearing tasks lets loadChannel start even if an older
        // load is pending, and nulling adapter makes bindAdapter build a fresh adapter for the new
        // channel.
        channelIndex = newIndex;
        selectedChannel = newIndex;
        hideEmptyText();
        notesLoaded = false;
        tasks = null;
        adapter = null;
        listView.setAdapter((ListAdapter) null);
        loadChannel(true);
    }

    void attachDownloadListener() {
        // Must run after listView, channelNames and channelIds are set, because it sizes
        // scrollPositions and ends by loading the stored channel. The header starts collapsed by
        // its large negative top padding, so it takes no space until showHeaderTips.
        headerTips = LiveHeaderLayout.createHeader(this);
        listView.getRefreshableView().addHeaderView(headerTips);
        headerTips.setVisibility(View.GONE);
        headerTips.setPadding(0, -9999, 0, 0);
        final LiveChannelFragment fragment = this;
        scrollPositions = new int[channelNames.length];
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Notes mode has nothing remote to reload, so the pull just ends.
                if (fragment.notesLoaded) {
                    listView.onRefreshComplete();
                } else {
                    fragment.loadChannel(false);
                }
            }
        });
        setCurrentIndex(selectedChannel);
    }

    void registerDownloadReceiver() {
        com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("Now", "press", "shouldNoteTips", Long.valueOf(0L));
        showProgress();
        loadNotesFromDb();
        tipsIcon.setVisibility(View.INVISIBLE);
    }

    void loadNotesFromDb() {
        // Relies on liveList from an earlier channel load; without it the notes cannot be shown.
        if (liveList == null) {
            showLoadError();
            return;
        }
        try {
            DaoSession daoSession = NewsApplicationBase.getDaoSessionFrom(getBaseContext());
            LiveDao liveDao = daoSession.getLiveDao();
            List<Live> lives = liveDao.queryBuilder().where(LiveDao.Properties.ShouldNote.eq(true)).list();
            liveList.loadFromLive(lives);
            showLoadedList();
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleException(ex);
            hideProgress();
            Toast.makeText(this, R.string.unknown_error_tips, Toast.LENGTH_SHORT).show();
        }
    }

    public void showLoadError() {
        titleBar.resetSelection();
        dismissProgress();
        Toast.makeText(this, R.string.unknown_error_tips, Toast.LENGTH_SHORT).show();
    }

    void showLoadedList() {
        // Sets notes mode, so a later pull is ignored and the back key returns to the channel; an
        // empty result gets the notes-specific empty message.
        notesLoaded = true;
        titleBar.resetSelection();
        hideProgress();
        hideHeaderTips();
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
        if (adapter.isEmpty()) {
            showEmptyText(true);
        }
    }

    @Override
    protected AbsListView getListView() {
        return listView.getRefreshableView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in notes mode is consumed: it clears the mode and reselects the current channel
        // instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && notesLoaded) {
            notesLoaded = false;
            titleBar.selectChannel(channelIndex);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private LiveGameList liveList;

    private void fillListFromTasks() throws JSONException, ParseException {
        // Results are appended in tasks order, from the earliest day offset to the latest; the
        // default channel then drops ended games before statuses are refreshed.
        for (TaskInfo taskInfo : tasks) {
            liveList.parseFromJson(taskInfo.result);
        }
        if (isDefaultChannel()) {
            liveList.removeEnded();
        }
        liveList.refreshStatus();
    }

    private void refreshLiveList() throws JSONException, ParseException {
        // Cleared first because fillListFromTasks only appends.
        liveList.clearGames();
        fillListFromTasks();
        updateHeaderVisibility();
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
        restoreScrollPosition();
    }

    private LiveAdapter adapter;

    private void createAdapter() throws JSONException, ParseException {
        liveList = new LiveGameList();
        fillListFromTasks();
        adapter = new LiveAdapter(this);
        adapter.setLiveList(liveList);
        listView.setAdapter(adapter);

        final LiveChannelFragment frag = this;
        listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Saves only when scrolling stops, not on every intermediate fling position.
                if (scrollState == SCROLL_STATE_IDLE) {
                    frag.saveScrollPosition2();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {}
        });
        restoreScrollPosition();
        updateHeaderVisibility();
    }

    private void updateHeaderVisibility() {
        if (isDefaultChannel()) {
            showHeaderTips();
        } else {
            hideHeaderTips();
        }
    }

    private void restoreScrollPosition() {
        // A saved position of 0 counts as none. A saved position is reused only if the list still
        // has that many rows; otherwise selection falls back as below.
        if (scrollPositions[channelIndex] > 0
                && listView.getRefreshableView().getAdapter().getCount() >= scrollPositions[channelIndex]) {
            listView.getRefreshableView().setSelection(scrollPositions[channelIndex]);
        } else {
            // find the first live room
            ArrayList<LiveGame> lives = liveList.getGames();
            // Game indexes are shifted by the header count because ListView positions include
            // header rows. Example: one header and the first started game at i = 2 gives selection
            // 3.
            int headers = listView.getRefreshableView().getHeaderViewsCount();
            for (int i = 0; i < lives.size(); i++) {
                LiveGame liveInfo = lives.get(i);
                if (liveInfo.isStarted()) {
                    listView.getRefreshableView().setSelection(i + headers);
                    return;
                }
            }
            for (int i = 0; i < lives.size(); i++) {
                LiveGame liveInfo = lives.get(i);
                if (liveInfo.isLive()) {
                    listView.getRefreshableView().setSelection(i + headers);
                    return;
                }
            }
            if (liveList.getGames().size() > 0) {
                // Position 0 is the first header row, not the first game.
                listView.getRefreshableView().setSelection(0);
            }
        }
    }

    private void hideHeaderTips() {
        headerTips.setVisibility(View.GONE);
        headerTips.setPadding(0, -9999, 0, 0);
        if (liveList != null) {
            liveList.setAllDetailDayType(false);
        }
    }

    private void showHeaderTips() {
        if (liveList != null) {
            liveList.setAllDetailDayType(true);
        }
        headerTips.setVisibility(View.VISIBLE);
        headerTips.setPadding(0, 0, 0, 0);
    }

    private boolean isDefaultChannel() {
        String channelId = currentChannelId();
        // True for an empty id or the first channel. This choice drives the date range, the
        // removal of ended games and whether the header is shown.
        return TextUtils.isEmpty(channelId) || channelId == channelIds[0];
    }

    private String currentChannelId() {
        return channelIds[channelIndex];
    }

    private void hideEmptyText() {
        emptyText.setVisibility(View.GONE);
    }

    private void bindAdapter() {
        try {
            // The first load after setCurrentIndex creates the adapter and scroll listener; later
            // loads on the same channel reuse them. Parse failures are reported and shown as a
            // load error.
            if (adapter == null) {
                createAdapter();
            } else {
                refreshLiveList();
            }
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleException(ex);
            showLoadError();
        }
    }

    private void buildTaskList(String channelId) {
        tasks = new ArrayList<TaskInfo>();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        int startDay, endDay;
        // Each offset is counted from the current date, giving one URL per day. The default
        // channel uses 0..2, which is 3 requests; the others use -4..4, which is 9 requests.
        if (isDefaultChannel()) {
            startDay = 0;
            endDay = 2;
        } else {
            startDay = -4;
            endDay = 4;
        }
        for (int days = startDay; days <= endDay; days++) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, days);
            String url = "http://live.example/now/category/" + channelId + "/programs/date/"
                    + sdf.format(cal.getTime()) + "/app";
            TaskInfo taskInfo = new TaskInfo(url);
            tasks.add(taskInfo);
        }
    }

    void loadChannel(boolean showProgressBar) {
        // A load already in flight blocks new ones, so a pull mid-load is dropped; a channel
        // switch discards it. onTaskFinished clears tasks once every request has answered.
        if (tasks != null) {
            return;
        }
        if (showProgressBar) {
            showProgress();
        }
        if (isDefaultChannel()) {
            // The header fetches its own data only for the default channel, the one place it is
            // shown.
            headerTips.loadData();
        }
        buildTaskList(currentChannelId());
        final LiveChannelFragment frag = this;
        for (final TaskInfo taskInfo : tasks) {
            requestBuilder.load(taskInfo.url, JSONObject.class, new com.androidquery.callback.AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject result, com.androidquery.callback.AjaxStatus status) {
                    // A null result still counts as answered, so a failed day cannot leave the
                    // load pending forever.
                    taskInfo.loaded = true;
                    taskInfo.result = result;
                    frag.onTaskFinished();
                }
            });
        }
    }

    void onTaskFinished() {
        // Guards against callbacks arriving after the load was finished or discarded.
        if (tasks == null) {
            return;
        }
        for (TaskInfo taskInfo : tasks) {
            // Every callback but the last one to arrive returns here.
            if (!taskInfo.loaded) {
                return;
            }
        }
        try {
            for (TaskInfo taskInfo : tasks) {
                // A single failed day fails the whole load; the finally block still clears tasks
                // so a retry can start.
                if (taskInfo.result == null) {
                    showLoadError();
                    return;
                }
            }
            hideProgress();
            hideEmptyText();
            tipsIcon.setVisibility(View.VISIBLE);
            bindAdapter();
            if (isListEmpty()) {
                showEmptyText(false);
            }
        } finally {
            // Cleared on every outcome (success, null result or exception), so the next pull or
            // reload is not blocked.
            tasks = null;
            listView.onRefreshComplete();
        }
    }

    private void showEmptyText(boolean forNotes) {
        // forNotes selects the notes-mode message; otherwise the no-programs message is shown.
        String tips = forNotes ? "您未添加任何直播提醒" : "暂时没有直播";
        emptyText.setText(tips);
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view == headerTips) {
            return;
        }
        // Header rows count in position. Example: with two headers, position 5 maps to game index
        // 3. Live games open the preview; all others go to startLive.
        int realPosition = position - listView.getRefreshableView().getHeaderViewsCount();
        LiveGame liveInfo = liveList.getGames().get(realPosition);
        if (liveInfo.isLive()) {
            LiveRoomLauncher.openPreview(this, liveInfo);
        } else {
            LiveRoomLauncher.startLive(this, liveInfo);
        }
    }

    @Override
    public int getListPosition() {
        return R.id.liveChannel;
    }

    @Override
    public int getTitleIconRes() {
        return R.drawable.now_logo;
    }

    @Override
    public int getArrowIconRes() {
        return R.drawable.now_logo_selected;
    }

    @Override
    public void reload() {
        loadChannel(true);
    }

    @Override
    public boolean isListEmpty() {
        // No adapter yet counts as empty, which is the case before the first load completes.
        return adapter == null || adapter.getCount() == 0;
    }

    @Override
    public void onNightModeChanged(boolean nightMode) {
        super.onNightModeChanged(nightMode);
        applyListTheme(listView, nightMode);
    }
}
