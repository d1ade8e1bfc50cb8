/*
 * Sidebar with channel buttons, a weather summary, a live-count badge and offline-download
 * controls, shown through a SlidingMenu attached to the host Activity. The host must implement
 * ListViewControl, which supplies the DownloadControl and a restoreScroll callback. initViews
 * wires the channel buttons, takes the download controller, starts the live-count and weather
 * requests, and attaches the menu; the view fields must be set before it runs. The download area
 * moves between idle, in-progress and done looks. Which one shows depends on the service binder's
 * counts, a static flag and the last update time kept in settings.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.ggbook.mini.GGBookMini;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.evrotia.app.common.ChannelList;
import com.evrotia.app.common.DensityUtils;
import com.evrotia.app.common.DownloadControl;
import com.evrotia.app.common.ListViewControl;
import com.evrotia.app.common.NetworkUtils;
import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.data.NetworkCallback;
import com.evrotia.app.entity.ContextSettingsManager;
import com.evrotia.app.entity.SettingsManager;
import com.evrotia.app.entity.WeatherForecast;
import com.evrotia.app.entity.WeatherItem;
import com.evrotia.app.news.ImagesActivity_;
import com.evrotia.app.news.NewsListActivity_;
import com.evrotia.app.news.NowActivity_;
import com.evrotia.app.news.QiangDiaoActivity_;
import com.evrotia.app.news.R;
import com.evrotia.app.news.SearchActivity_;
import com.evrotia.app.news.SettingsActivity_;
import com.evrotia.app.news.SpecialsActivity_;
import com.evrotia.app.news.WeatherActivity;
import com.evrotia.app.news.WeatherActivity_;
import com.evrotia.app.service.OfflineNewsService;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SidebarView extends RelativeLayout {
    /**
     * Shared by every SidebarView. It starts true, and while it is true isOfflineReady reports
     * false. refreshProgress sets it false when a download completes, which lets the done state
     * show for the next hour.
     */
    private static boolean downloadFinished = true;
    /**
     * Compared by prefix against the class name of the second task's top activity in
     * closeMenuOnNonMainActivity.
     */
    private static final String[] channelActivityNames = new String[] {
            "NewsListActivity", "FavorCommentActivity", "ImagesActivity",
            "NowActivity", "QiangDiaoActivity"
    };

    /**
     * Filled in initViews in the order news, live, column, comment, photo; highlightChannel walks
     * them.
     */
    private final ViewGroup[] channelViews = new ViewGroup[5];

    TextView cityView;

    TextView weatherEmptyView;

    TextView weatherDescView;

    ImageView weatherIcon;

    TextView badgeView;

    TextView downloadLabel;

    PercentProgressBar progressBar;

    TextView actionButton;

    TextView progressText;

    private final ListViewControl host;

    private final SlidingMenu slidingMenu;

    private final CombiningRequestBuilder httpLoader;

    private Dialog wifiDialog;

    private DownloadControl downloadController;

    /**
     * The host cast throws if the context is not a ListViewControl; in the layout editor the cast
     * is skipped and host stays null. The SlidingMenu is created here but set up only in
     * initSlidingMenu.
     */
    public SidebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            host = (ListViewControl) context;
        } else {
            host = null;
        }
        httpLoader = new CombiningRequestBuilder(context);
        slidingMenu = new SlidingMenu(context);
    }

    /**
     * Shows the done state if a download finished within the last hour, otherwise the idle state
     * with the download label.
     */
    private void updateDownloadButton() {
        if (isOfflineReady()) {
            showDoneState();
        } else {
            showCancelState();
        }
    }

    /**
     * The download button is left alone while the service runs, so an in-progress display is not
     * replaced.
     */
    public void refresh() {
        loadWeather();

        if (!isOfflineAvailable()) {
            updateDownloadButton();
        }
    }

    /**
     * Reads the top activity of the second running task (index 1), if any. If its name starts with a
     * channel activity name, the menu is left open.
     */
    void closeMenuOnNonMainActivity() {
        ActivityManager am = (ActivityManager) getContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(2);
        // With only one running task there is no second top activity, so no prefix can match and
        // the menu closes.
        ComponentName componentInfo = tasks.size() > 1 ? tasks.get(1).topActivity : null;
        for (String activityName : channelActivityNames) {
            if (componentInfo != null && componentInfo.getClassName().startsWith(activityName)) {
                return;
            }
        }
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        }
    }

    /**
     * Shows the idle state: the download label with its icon is visible, the progress bar is
     * hidden, and the button is hidden but preloaded with the same text startOfflineDownload uses.
     * On 320x480 screens it also installs the touch toggle.
     */
    private void showCancelState() {
        downloadLabel.setVisibility(VISIBLE);
        downloadLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.download, 0);
        actionButton.setVisibility(INVISIBLE);
        actionButton.setText("取消");
        actionButton.setTextColor(getResources().getColor(R.color.white));
        progressBar.setVisibility(INVISIBLE);
        actionButton.setClickable(true);
        setupTouchToggle();
    }

    /**
     * refreshProgress runs first so the bar's max and progress are current before it appears;
     * downloadController must already be set.
     */
    public void showProgressState() {
        refreshProgress();
        downloadLabel.setVisibility(INVISIBLE);
        actionButton.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Whether the offline download service is still running.
     */
    public boolean isOfflineAvailable() {
        return SettingsManager.getInstance(
                getContext().getApplicationContext()).isDownloadServiceRunning(
                getContext());
    }

    /**
     * The button shows the finished text in the label's colours and stops taking clicks; the
     * progress bar hides.
     */
    private void showDoneState() {
        downloadLabel.setVisibility(VISIBLE);
        downloadLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        actionButton.setVisibility(VISIBLE);
        actionButton.setText("已完成");
        actionButton.setTextColor(downloadLabel.getTextColors());
        progressBar.setVisibility(INVISIBLE);
        actionButton.setClickable(false);
    }

    private void setupTouchToggle() {
        Point size = DensityUtils.getScreenSize(getContext());

        // on 320x480 screens a touch on the sidebar starts or cancels the download
        if (size.x == 320 && size.y == 480) {
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN acts, and it is consumed. The label's visibility decides
                    // between starting (idle) and cancelling (progress shown).
                    if (event.getAction() != MotionEvent.ACTION_DOWN) {
                        return false;
                    }

                    if (downloadLabel.getVisibility() == VISIBLE) {
                        onDownloadClick();
                    } else {
                        cancelDownload();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Maps the button to a channel activity. If the current activity's class is that class or a
     * superclass of it, only the menu toggles. Otherwise the channel starts and the current
     * activity finishes; for example, tapping live from NewsListActivity_ starts NowActivity_ and
     * closes the news screen.
     */
    void openChannel(View button) {
        Class<?> cls = null;
        Context context = getContext();
        switch (button.getId()) {
        case R.id.newsChannel:
            cls = NewsListActivity_.class;
            break;
        case R.id.liveChannel:
            cls = NowActivity_.class;
            break;
        case R.id.columnChannel:
            cls = QiangDiaoActivity_.class;
            break;
        case R.id.commentChannel:
            cls = SpecialsActivity_.class;
            break;
        case R.id.photoChannel:
            cls = ImagesActivity_.class;
            break;
        default:
            break;
        }

        if (!context.getClass().isAssignableFrom(cls)) {
            Intent intent = new Intent(context, cls);
            context.startActivity(intent);
            ((Activity) context).finish();
        } else {
            slidingMenu.toggle();
        }
    }

    /**
     * With no binder nothing changes. When isDownloadComplete holds, the done state shows, the
     * download stops and downloadFinished goes false. Otherwise the bar takes the binder's total
     * as its max and the finished count as its progress.
     */
    public void refreshProgress() {
        OfflineNewsService.DownloadBinder dh = downloadController.getDownloadService();
        if (dh != null) {
            if (isDownloadComplete(dh)) {
                showDoneState();
                downloadController.stopDownload();
                downloadFinished = false;
            } else {
                progressBar.setMax(dh.getTotalCount());
                progressBar.setProgress(dh.getFinishedCount());
            }
        }
    }

    public void setDownloadController(DownloadControl downloadController) {
        this.downloadController = downloadController;

        // Switches straight to the progress display if the download service is already running.
        if (isOfflineAvailable()) {
            showProgressState();
        }
    }

    /**
     * Complete only when pages loaded reach the channel count, both counts are nonzero, and the
     * service is either stalled or has finished the total. With 5 channels, 5 pages loaded and 118
     * of 120 finished, the result is false unless the service is stalled.
     */
    public boolean isDownloadComplete(final OfflineNewsService.DownloadBinder binder) {
        if (binder == null) {
            return false;
        }
        int channelCount = ChannelList.getChannels().size();
        if (binder.getLoadedPages() < channelCount) {
            return false;
        }
        if (binder.getTotalCount() == 0 || binder.getFinishedCount() == 0) {
            return false;
        }
        return binder.isStalled() ? true : binder.getFinishedCount() >= binder
                .getTotalCount();
    }

    private void startOfflineDownload() {
        // Dismisses the Wi-Fi prompt when this is reached from its continue button.
        if (wifiDialog != null) {
            wifiDialog.dismiss();
        }

        // A download finished less than an hour ago only gets a toast. Otherwise the download
        // starts, the progress display shows, and the last update is cleared so isOfflineReady
        // stays false until a new time is stored.
        if (isOfflineReady()) {
            Toast.makeText(getContext(), "已完成离线下载", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "已开始离线下载", Toast.LENGTH_SHORT).show();
            downloadController.startDownload();
            downloadLabel.setVisibility(GONE);
            actionButton.setVisibility(VISIBLE);
            progressBar.setVisibility(VISIBLE);
            actionButton.setText("取消");
            actionButton.setTextColor(Color.WHITE);
            actionButton.setClickable(true);
            getDataStore().clearLastUpdate();
        }
    }

    /**
     * Ready only when downloadFinished is false and the last update is at most one hour old. With
     * an update at 10:00, the check holds at exactly 11:00 (not after expiry) and fails at 11:01.
     */
    private boolean isOfflineReady() {
        if (downloadFinished) {
            return false;
        }
        Date lastDownload = getDataStore().getLastUpdate();
        if (lastDownload == null) {
            return false;
        }
        Date expireTime = new Date(
                lastDownload.getTime() + 1 * 60 * 60 * 1000L);
        return !new Date().after(expireTime);
    }

    /**
     * Built once and reused; its width is set to 85% of the screen width, so 720 px gives 612 px.
     */
    private void ensureWifiDialog() {
        if (wifiDialog == null) {
            View view = createWifiDialogView();
            wifiDialog = new Dialog(getContext(), R.style.no_wifi_dialog);
            wifiDialog.setContentView(view);
            WindowManager.LayoutParams params = wifiDialog.getWindow().getAttributes();
            params.width = (int) (DensityUtils.getScreenSize(getContext()).x * 0.85f);
        }
    }

    private View createWifiDialogView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.no_wifi_offline_download_tips,
                null);
        // Continue starts the download over the current non-Wi-Fi network; the other button only
        // dismisses the dialog.
        view.findViewById(R.id.goOnDownload).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startOfflineDownload();
                    }
                });

        view.findViewById(R.id.noDownLoad).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (wifiDialog != null) {
                            wifiDialog.dismiss();
                        }
                    }
                });
        return view;
    }

    void initViews() {
        // Skipped in the layout editor, where host is null.
        if (isInEditMode()) {
            return;
        }
        channelViews[0] = (ViewGroup) findViewById(R.id.newsChannel);
        channelViews[1] = (ViewGroup) findViewById(R.id.liveChannel);
        channelViews[2] = (ViewGroup) findViewById(R.id.columnChannel);
        channelViews[3] = (ViewGroup) findViewById(R.id.commentChannel);
        channelViews[4] = (ViewGroup) findViewById(R.id.photoChannel);

        for (ViewGroup button : channelViews) {
            button.setOnClickListener(channelClickListener);
        }

        // Reading the controller here may switch the sidebar to the progress display before the
        // requests below start.
        setDownloadController(host.getDownloadController());

        // The book entry is not in channelViews, so it gets the unselected look here and
        // highlightChannel leaves it alone.
        ViewGroup bookChannel = (ViewGroup) findViewById(R.id.bookChannel);
        bookChannel.setBackgroundResource(R.drawable.sidebar_item_normal);
        ImageView view = (ImageView) bookChannel.getChildAt(0);
        view.setAlpha(0x66);
        view.setBackgroundColor(0);
        loadLiveCount();
        loadWeather();
        initSlidingMenu();

        progressBar.setPercentText(progressText);
    }

    void initSlidingMenu() {
        // getContext must be an Activity, since the menu attaches to it.
        Activity context = (Activity) getContext();
        Resources resources = context.getResources();
        int menuWidthOffset = resources
                .getDimensionPixelSize(R.dimen.side_bar_width);
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // The offset is the content width left visible when the menu is open: a 720 px screen with
        // a 260 px sidebar gives 460, exposing exactly the sidebar width.
        slidingMenu.setBehindOffset(screenWidth - menuWidthOffset);
        slidingMenu.setMenu(this);
        slidingMenu.attachToActivity(context, SlidingMenu.SLIDING_CONTENT);
    }

    /**
     * On Wi-Fi the download starts at once; on another network the dialog asks first; with no
     * network an error toast shows.
     */
    void onDownloadClick() {
        if (NetworkUtils.isWifiConnected(getContext())) {
            startOfflineDownload();
        } else if (NetworkUtils.isNetworkAvailable(getContext())) {
            ensureWifiDialog();
            wifiDialog.show();
        } else {
            Toast.makeText(getContext(), "网络错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops the download and returns to the idle look, with the progress reset to zero.
     */
    void cancelDownload() {
        downloadController.stopDownload();
        downloadLabel.setVisibility(VISIBLE);
        actionButton.setVisibility(INVISIBLE);
        progressBar.setVisibility(INVISIBLE);
        progressBar.setProgress(0);
        downloadLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.download, 0);
        Toast.makeText(getContext(), "已取消离线下载", Toast.LENGTH_SHORT).show();
    }

    void onSearchClick() {
        com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("sidebar", "press", "search", 0L);
        openActivity(SearchActivity_.class);
    }

    void onSettingsClick() {
        openActivity(SettingsActivity_.class);
    }

    void onWeatherClick() {
        openActivity(WeatherActivity_.class);
    }

    void onGGBookClick() {
        openActivity(GGBookMini.class);
    }

    /**
     * Starts the activity without finishing the current one, then closes the menu unless the
     * second task's top activity is a channel screen.
     */
    private void openActivity(Class activityClass) {
        Intent intent = new Intent(getContext(), activityClass);
        getContext().startActivity(intent);
        closeMenuOnNonMainActivity();
    }

    /**
     * Assigned during construction, so it exists before initViews attaches it. The highlight is
     * applied before opening, so it shows even when the click only toggles the menu.
     */
    private final OnClickListener channelClickListener = new OnClickListener() {
        @Override
        public void onClick(View button) {
            highlightChannel(button.getId());
            openChannel(button);
        }
    };

    /**
     * An id not among the channels leaves every button in the normal look. The selected icon gets
     * full alpha and a tint; the others drop to 0x66 (102 of 255).
     */
    public void highlightChannel(int id) {
        for (ViewGroup button : channelViews) {
            ImageView img = (ImageView) button.getChildAt(0);
            if (button.getId() == id) {
                button.setBackgroundResource(R.drawable.sidebar_item_highlight);
                img.setAlpha(0xFF);
                img.setBackgroundColor(0x26385F8B);
            } else {
                button.setBackgroundResource(R.drawable.sidebar_item_normal);
                img.setAlpha(0x66);
                img.setBackgroundColor(0);
            }
        }
    }

    public boolean isMenuOpen() {
        return slidingMenu.isMenuShowing();
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingMenu.setSlidingEnabled(enabled);
    }

    public void toggleMenu() {
        slidingMenu.toggle(true);
    }

    /**
     * The badge stays hidden until a response arrives, and the count is the length of the array
     * under "l". A positive count shows the badge and asks the host to restore its scroll; a null
     * result leaves the badge hidden.
     */
    private void loadLiveCount() {
        badgeView.setVisibility(INVISIBLE);
        httpLoader.load("http://live.example/now/category/0/programs/status/living/app", JSONObject.class,
                new NetworkCallback(getContext()) {
                    @Override
                    public void onSuccess(String url, Object content)
                            throws Exception {
                        handleCount(url, (JSONObject) content);
                    }

                    public void handleCount(String url, JSONObject json)
                            throws JSONException {
                        if (json != null) {
                            JSONArray array = json.getJSONArray("l");
                            int count = array.length();
                            if (count > 0) {
                                badgeView.setText(String.valueOf(count));
                                badgeView.setVisibility(VISIBLE);
                                host.restoreScroll();
                            } else {
                                badgeView.setVisibility(INVISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * Settings are read through the application context rather than the Activity.
     */
    private ContextSettingsManager getDataStore() {
        return SettingsManager.getInstance(getContext().getApplicationContext());
    }

    /**
     * A null or empty forecast shows the placeholder icon and clears the city and description;
     * otherwise the first forecast item supplies the icon and temperature.
     */
    private void loadWeather() {
        WeatherActivity.fetchWeather(getContext(),
                new WeatherActivity.WeatherListener() {

                    @Override
                    public void onWeatherLoaded(final WeatherForecast item) {
                        if (item == null || item.getItems().size() == 0) {
                            weatherEmptyView.setVisibility(VISIBLE);
                            weatherIcon.setImageResource(R.drawable.small_na);
                            cityView.setText("");
                            weatherDescView.setText("");

                        } else {
                            weatherEmptyView.setVisibility(GONE);
                            WeatherItem weatherItem = item.getItems().get(0);
                            weatherIcon.setImageResource(weatherItem
                                    .getSmallIcon());
                            cityView.setText(item.getCity());
                            weatherDescView.setText(weatherItem
                                    .getTemperature());
                        }
                    }
                });
    }
}
