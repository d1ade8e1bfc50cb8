/*
 * Settings panel that shows stored preferences, share-account bindings, cache size and version
 * information, and acts on taps passed in through its package-level methods. loadSettings must run
 * first because it sets the settings field. After that, every change calls refreshState, which
 * redraws all icons and texts and recreates the four share agents. bindActivity must also run
 * early: the version text, update check, service binding and database cleanup all use the activity
 * field. Both the cache clear and the update check use one lazily created ProgressDialog that
 * stays until code dismisses it.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.app.common.NewsApplicationBase;
import com.evrotia.app.data.AppHelper;
import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.db.DaoSession;
import com.evrotia.app.entity.ContextSettingsManager;
import com.evrotia.app.entity.SettingsManager;
import com.evrotia.app.news.AppsActivity_;
import com.evrotia.app.news.FeedbackActivity_;
import com.evrotia.app.news.SplashActivity;
import com.evrotia.app.service.UpdateService;
import com.evrotia.app.service.VersionCheckService_;
import com.evrotia.app.share.ShareAgent;
import com.evrotia.app.share.renren.RennShareActivityAgent;
import com.evrotia.app.share.sina.SinaWeiboAgent;
import com.evrotia.app.share.qzone.TencentQzoneActivityAgent;
import com.evrotia.app.share.tencentweibo.TencentWeiboActivityAgent;

import java.io.File;

public class SettingsView extends RelativeLayout implements NightModeListener {

    TextView versionText;

    TextView pushStatus;

    TextView imageStatus;

    TextView soundStatus;

    TextView nightStatus;

    TextView fontSizeValue;

    TextView cacheSizeText;

    TextView weixinStatus;

    TextView sinaStatus;

    TextView qqStatus;

    TextView renrenStatus;

    TextView pushTitle;

    TextView pushDescription;

    TextView pushLabel;

    DarkAdaptedImage pushIcon;

    TextView soundTitle;

    TextView soundLabel;

    DarkAdaptedImage soundIcon;

    TextView wifiTitle;

    TextView wifiLabel;

    DarkAdaptedImage autoUpdateIcon;

    TextView fontTitle;

    TextView fontLabel;

    DarkAdaptedImage imageIcon;

    DarkAdaptedImage nightIcon;

    TextView versionTitle;

    TextView cacheLabel;

    DarkAdaptedImage weixinIcon;

    DarkAdaptedImage qqIcon;

    DarkAdaptedImage renrenIcon;

    DarkAdaptedImage sinaIcon;

    private ContextSettingsManager settings;
    /**
     * Indexed by the display-mode index, so that index must be 0 to 2; the font dialog writes back
     * the picked position in this same array, which keeps it in range.
     */
    private String[] fontSizeNames = new String[] {"小", "中", "大"};

    private ProgressDialog progressDialog; // 进度圈
    private RennShareActivityAgent qqAgent;
    private TencentWeiboActivityAgent renrenAgent;
    private SinaWeiboAgent sinaAgent;

    private TencentQzoneActivityAgent weixinAgent;

    Activity activity;

    public SettingsView(Context context) {
        super(context);
    }

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Needs versionText to be bound already, otherwise the call fails.
     */
    public void bindActivity(Activity activity) {
        this.activity = activity;
        versionText.setText("当前版本：" + AppHelper.getVersionName(activity));
    }

    /**
     * The settings field is null until this runs, so every toggle and dialog depends on this call
     * happening first.
     */
    void loadSettings() {
        settings = SettingsManager.getInstance(getContext());
        refreshState();
    }

    private void refreshState() {
        // Any exception below skips the remaining steps, so the share agents and the cache text
        // may stay as the previous render left them.
        try {
            setOnOffImage(pushIcon, settings.isNotifyEnabled());
            setOnOffImage(soundIcon, settings.isVibrate());
            setOnOffImage(autoUpdateIcon, settings.isNightMode());
            setOnOffImage(imageIcon, settings.isSoundEnabled());
            setOnOffImage(nightIcon, settings.isFontLarge());

            soundStatus.setText(settings.isVibrate() ? "接收推送时开启声音提醒" : "接收推送时关闭声音提醒");
            pushStatus.setText("当前：" + (settings.isNightMode() ? "开启" : "关闭"));
            imageStatus.setText("当前：" + (settings.isSoundEnabled() ? "开启" : "关闭"));
            nightStatus.setText("当前：" + (settings.isFontLarge() ? "开启" : "关闭"));

            // Example: a display-mode index of 1 shows the middle entry of fontSizeNames.
            fontSizeValue.setText("当前：" + fontSizeNames[settings.getDisplayMode().getIndex()]);

            // New agents are created on every render, including after each toggle, so the fields
            // always refer to the agents from the most recent refreshState.
            sinaAgent = SinaWeiboAgent.create(getContext());
            qqAgent = RennShareActivityAgent.create(getContext());
            renrenAgent = TencentWeiboActivityAgent.create(getContext());
            weixinAgent = TencentQzoneActivityAgent.create(getContext());

            updateShareStatus(sinaAgent, sinaStatus, sinaIcon);
            updateShareStatus(qqAgent, qqStatus, qqIcon);
            updateShareStatus(renrenAgent, renrenStatus, renrenIcon);
            updateShareStatus(weixinAgent, weixinStatus, weixinIcon);

            // refreshCacheSize catches its own errors and shows its own toast, so a failed size
            // read still lets applyTheme run.
            refreshCacheSize();

            ThemeHelper.applyTheme(this);
        } catch (Exception e) {
            Log.e("settings", e.getMessage());
            Toast.makeText(getContext(), "非常抱歉，配置读取失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses a day/night pair of drawable ids, one pair for on and one for off. setAltOnOffImage
     * does the same with a second set of pairs, used for the share bindings.
     */
    private void setOnOffImage(DarkAdaptedImage image, boolean isOn) {
        if (isOn) {
            image.setDayNightSrc(2130838149, 2130838150);
        } else {
            image.setDayNightSrc(2130838147, 2130838148);
        }
    }

    private void setAltOnOffImage(DarkAdaptedImage image, boolean isOn) {
        if (isOn) {
            image.setDayNightSrc(2130838137, 2130838138);
        } else {
            image.setDayNightSrc(2130838139, 2130838140);
        }
    }

    /**
     * Each toggle method inverts one stored flag and then redraws the whole panel through
     * refreshState, so icons and status texts update together.
     */
    void toggleAutoUpdate() {
        settings.setNightMode(!settings.isNightMode());
        refreshState();
    }

    void togglePush() {
        settings.setNotifyEnabled(!settings.isNotifyEnabled());
        refreshState();
    }

    void toggleSound() {
        settings.setVibrate(!settings.isVibrate());
        refreshState();
    }

    void openFeedback() {
        Intent intent = new Intent(getContext(), FeedbackActivity_.class);
        getContext().startActivity(intent);
    }

    void toggleImageLoad() {
        settings.setSoundEnabled(!settings.isSoundEnabled());
        refreshState();
    }

    void toggleNightMode() {
        settings.setFontLarge(!settings.isFontLarge());
        refreshState();
    }

    /**
     * The dialog opens with the stored index checked. A pick stores the new index and updates only
     * the font label, without a full refreshState. Cancel leaves the setting unchanged.
     */
    void showFontSizeDialog() {
        int mode = settings.getDisplayMode().getIndex();
        final SettingsView self = this;
        showSingleChoiceDialog("文章字体大小", fontSizeNames, mode,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        self.settings.setDisplayMode(which);
                        self.fontSizeValue.setText("当前：" + fontSizeNames[which]);
                        dialog.dismiss();
                    }
                });
    }

    /**
     * On confirm, clearCache runs on the calling (UI) thread. Because clearCacheFiles dismisses
     * the progress dialog in its finally block, the spinner is already closed when clearLastUpdate
     * runs.
     */
    void showClearCacheDialog() {
        final SettingsView self = this;
        new AlertDialog.Builder(getContext()).setTitle("删除缓存").setMessage("您确定要删除所有缓存文件吗？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            self.showProgress("删除缓存文件", "正在为您删除缓存文件，请稍候");
            self.clearCache();
            // 把上次更新时间清空
            self.settings.clearLastUpdate();
        }
                }).setNegativeButton("否", null).show();
    }

    void openApps() {
        new AppsActivity_.ActivityLauncher(getContext()).launch();
    }

    /**
     * Needs bindActivity to have run first. The progress dialog is hidden only by the finish
     * listener that serviceConnection registers once the bind succeeds.
     */
    void checkUpdate() {
        showCheckingUpdate();
        SplashActivity.startVersionCheck(this.activity, true);
        bindVersionService();
    }

    /**
     * Casting the binder to LocalBinder fails with ClassCastException if the service returns a
     * different binder type.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 获取代理对象
            versionService = (UpdateService.LocalBinder) service;
            // 在此处(绑定服务成功)调用代理对象的方法或者是使用代理对象获得Service对象后调用其方法

            versionService.setOnFinishCheckListener(new UpdateService.OnCheckFinishListener() {

                @Override
                public void onCheckFinished(boolean hasNew, boolean hasError) {
                    hideProgress();
                    // Unbinds from inside the callback, so each checkUpdate holds its binding only
                    // until one result arrives. A later checkUpdate binds again.
                    activity.unbindService(serviceConnection);
                    if (hasError) {
                        Toast.makeText(activity, "网络错误", Toast.LENGTH_SHORT).show();
                    } else {
                        // When a newer version exists and there is no error, nothing is shown
                        // here.
                        if (!hasNew) {
                            Toast.makeText(activity, "当前已经为最新版", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Assigned only in onServiceConnected; onServiceDisconnected leaves it as it is.
     */
    UpdateService.LocalBinder versionService;

    private void bindVersionService() {
        Intent intent = new Intent(this.activity, VersionCheckService_.class);
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void showCheckingUpdate() {
        showProgress("检查更新", "正在检查更新，请稍候");
    }

    final void hideProgress() {
        dismissProgress();
    }

    /**
     * Deletes every row of the news and last-update tables. A failure is only logged, with no
     * toast, so clearCache still goes on to the files.
     */
    private void clearDbCache() {
        try {
            DaoSession session = NewsApplicationBase.getDaoSessionFrom(activity);
            session.getNewsDao().deleteAll();
            session.getLastUpdateDao().deleteAll();
        } catch (Exception ex) {
            Log.e("deleteDbCache", ex.getMessage());
        }
    }

    /**
     * Each directory is converted to K separately, with truncating division, before the two are
     * added. Example: 600 bytes in each directory gives 0 + 0 = 0 K, although together they hold
     * 1200 bytes.
     */
    void refreshCacheSize() {
        try {
            File tempDir = com.androidquery.util.AQUtility.getTempDir();
            File httpDir = com.androidquery.util.AQUtility.getCacheDir(getContext());

            long tempSize = computeDirSize(tempDir);
            long httpSize = computeDirSize(httpDir);

            long fullSize = tempSize + httpSize;

            setCacheSizeText(fullSize);
        } catch (Exception e) {
            Log.e("settings", e.getMessage());
            Toast.makeText(getContext(), "非常抱歉，当前缓存大小读取失败，请重试", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    void setCacheSizeText(long fullSize) {
        cacheSizeText.setText("清除缓存中临时文件，当前：" + fullSize + "K");
    }

    void clearCache() {
        clearDbCache();
        clearCacheFiles();
    }

    /**
     * cleanCache is called on both directories with both numeric arguments zero.
     */
    private void clearCacheFiles() {
        try {
            File tempDir = com.androidquery.util.AQUtility.getTempDir();
            File cacheDir = com.androidquery.util.AQUtility.getCacheDir(getContext());

            com.androidquery.util.AQUtility.cleanCache(tempDir, 0L, 0L);
            com.androidquery.util.AQUtility.cleanCache(cacheDir, 0L, 0L);
        } catch (Exception e) {
            Log.e("settings", e.getMessage());
            Toast.makeText(getContext(), "非常抱歉，缓存清除失败，请重试",
                    Toast.LENGTH_SHORT).show();
        } finally {
            // Runs after success or failure, so the displayed size and the spinner always reflect
            // the end of the attempt.
            refreshCacheSize();
            dismissProgress();
        }
    }

    /**
     * Assumes showProgress has already created the dialog; otherwise progressDialog is null here.
     */
    void dismissProgress() {
        progressDialog.hide();
        progressDialog.dismiss();
    }

    /**
     * The dialog is built once and reused for both the cache clear and the update check. Only the
     * title and message change between uses. Because it is not cancelable, only dismissProgress
     * closes it.
     */
    private void showProgress(String title, String message) {
        if (progressDialog == null) {

            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIcon(android.R.drawable.ic_dialog_info);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * 计算某个文件夹的大小.
     * 
     * @param dir 文件夹
     * @return 文件夹大小，单位K
     * @throws Exception
     */
    private long computeDirSize(File dir) throws Exception {
        // Subdirectories are summed in bytes and only the total is divided by 1024.
        return computeDirBytes(dir) / 1024;
    }

    /**
     * Walks the tree recursively and adds file lengths in bytes. If listFiles returns null, as it
     * does for a path that is not a readable directory, the loop throws. The exception reaches the
     * catch block in refreshCacheSize.
     */
    private long computeDirBytes(File dir) {
        long size = 0L;
        File[] fileList = dir.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + computeDirBytes(fileList[i]);
            } else {
                size = size + fileList[i].length();
            }
        }
        return size;
    }

    private void showSingleChoiceDialog(String title, String[] items, int checkedItem,
            DialogInterface.OnClickListener onClickListener) {
        // There is no positive button, so the listener fires on each item tap and must dismiss the
        // dialog itself.
        new AlertDialog.Builder(getContext()).setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(items, checkedItem, onClickListener)
                .setNegativeButton("取消", null).show();
    }

    /**
     * Each refresh method passes its matching agent, status text and icon. The agents exist only
     * after refreshState has run.
     */
    protected void refreshSina() {
        toggleShareBinding(sinaAgent, sinaStatus, sinaIcon);
    }

    protected void refreshQq() {
        toggleShareBinding(qqAgent, qqStatus, qqIcon);
    }

    protected void refreshRenren() {
        toggleShareBinding(renrenAgent, renrenStatus, renrenIcon);
    }

    protected void refreshWeixin() {
        toggleShareBinding(weixinAgent, weixinStatus, weixinIcon);
    }

    /**
     * If the agent is unbound, it starts authorization and updates the row when that succeeds;
     * authorization errors are ignored. If it is bound, it asks for confirmation, then logs out
     * and updates the row.
     */
    private void toggleShareBinding(final ShareAgent shareAgent, final TextView agentStatus,
            final DarkAdaptedImage agentIcon) {
        final SettingsView self = this;
        if (!shareAgent.isAuthorized()) {
            shareAgent.authorize(new ShareAgent.AuthCallback() {
                @Override
                public void onAuthorized(String token) {
                    self.updateShareStatus(shareAgent, agentStatus, agentIcon);
                }

                @Override
                public void onAuthError(String msg) {
                }
            });
        } else {
            AlertDialog.Builder aDialog = new AlertDialog.Builder(getContext());
            aDialog.setTitle("是否取消绑定");
            aDialog.setIcon(android.R.drawable.ic_dialog_info);
            aDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    shareAgent.logout();
                    self.updateShareStatus(shareAgent, agentStatus, agentIcon);
                }
            });
            aDialog.setNegativeButton("取消", null);
            aDialog.create().show();
        }
    }

    /**
     * An authorized agent shows its platform name; any other agent shows the unbound label.
     */
    void updateShareStatus(ShareAgent shareAgent, TextView agentStatus, DarkAdaptedImage agentIcon) {
        agentStatus.setText("当前：" + (shareAgent.isAuthorized() ? shareAgent.getPlatformName() : "未绑定"));
        setAltOnOffImage(agentIcon, shareAgent.isAuthorized());
    }

    /**
     * Every result is forwarded to all four current agents. This works only after refreshState has
     * created them.
     */
    public void onShareActivityResult(int requestCode, int resultCode, Intent data) {
        sinaAgent.onActivityResult(requestCode, resultCode, data);
        qqAgent.onActivityResult(requestCode, resultCode, data);
        weixinAgent.onActivityResult(requestCode, resultCode, data);
        renrenAgent.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * pushStatus is also set from isNightMode in refreshState, so both paths keep the same label
     * for the same mode.
     */
    @Override
    public void onNightModeChanged(boolean isNightMode) {
        if (isNightMode) {
            setBackgroundColor(ThemeHelper.darkTextColor);
            pushStatus.setText("当前：开启");
        } else {
            setBackgroundColor(ThemeHelper.lightBackgroundColor);
            pushStatus.setText("当前：关闭");
        }
    }
}
