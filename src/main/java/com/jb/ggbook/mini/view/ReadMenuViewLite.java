/*
 * Reader menu overlay that inflates its layout, binds the tab buttons and turns taps into reader
 * actions: font size, screen brightness, day/night switch, orientation, background theme, chapter
 * directory, bookshelf and back. One progress bar serves both font size and brightness, and
 * curProgressType decides how its 0 to 10000 value is read by onScroll, onSelected and the left
 * and right step buttons. Changes go into the static ReaderSettings fields and are persisted
 * through SettingsStore. While ReaderSettings.autoTurn is set, they also bump usage counters
 * there. setup must supply the ReaderHost before any tap that reaches iContext.
 */
package com.jb.ggbook.mini.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.book.readerui.ThemeStyle;
import com.jb.book.settings.ReaderConfig;
import com.jb.ggbook.config.ConfigNotifier;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.parser.ErrorCodes;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderHost;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.component.ChapterListAdapter;
import com.jb.ggbook.ui.component.DisplayScaler;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.ReaderPageController;
import com.jb.ggbook.ui.task.OnlineChapterPage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.ggbook.ui.temp.BookReaderController;
import com.jb.ggbook.ui.temp.M_ProgressBar;
import com.jb.ggbook.ui.temp.ScrollListener;
import com.jb.ggbook.ui.temp.ThemeManager;
import com.jb.net.NetRequest;

import java.util.LinkedList;

public class ReadMenuViewLite extends FrameLayout implements
        View.OnClickListener, ScrollListener {

    /**
     * Floating label over the progress bar, shown by showProgressTip and hidden by removeTip.
     */
    private TextView mDialogtext;
    /**
     * Host set by setup; most click branches call it first, so setup must run before the menu
     * takes taps.
     */
    private ReaderHost iContext;

    private static final byte PROGRESS_TYPE_FONTSIZE = 2;
    private static final byte PROGRESS_TYPE_LIGHT = 3;

    /**
     * Selects whether bar values mean font size or brightness; it starts as font size and is
     * switched by showFontsizeProgress and showScreenLight.
     */
    private byte curProgressType = PROGRESS_TYPE_FONTSIZE;

    public ReadMenuViewLite(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 计算真实的亮度值
     */
    private int getLightByPercent(int percent) {

        // Converts a 10 to 100 percent into a brightness value. With the light limit on, the
        // percent is raised to at least 55 in mode 1 and at least 65 otherwise, then scaled by
        // 231/100. Example: 40 percent with the limit on in mode 1 becomes 55, giving 55 * 231 /
        // 100 = 127, while 100 percent gives 231.
        if (ReaderSettings.lightLimitEnabled == 1) {
            if (ReaderSettings.dayNightMode == 1) {
                if (percent < 55)
                    percent = 55;
            } else if (percent < 65)
                percent = 65;
        }
        return percent * 231 / 100;
    }

    /**
     * Acts only while the tip is showing, so the delayed RemoveTipTask and the direct call in
     * onSelected can both run without extra redraws.
     */
    final void removeTip() {
        if (mDialogtext.getVisibility() == View.VISIBLE) {
            mDialogtext.setVisibility(View.INVISIBLE);
            invalidate();
        }
    }

    /**
     * 获取真实的亮度值， 并且保存，和修改真实亮度
     */
    private void saveAndModifyLight(int lightValue) {
        // Mode 1 stores the value as the day brightness and any other mode stores it as the night
        // brightness. Either way the value is applied to the screen and persisted through
        // SettingsStore.
        if (ReaderSettings.dayNightMode == 1) {
            ReaderSettings.dayBrightness = lightValue;
            GGBookMini.getInstance().setScreenBrightness(
                    ReaderSettings.dayBrightness);
            SettingsStore.getInstance().setBgLightNight(
                    ReaderSettings.dayBrightness);
        } else {
            ReaderSettings.nightBrightness = lightValue;
            SettingsStore.getInstance().setBgLight(
                    ReaderSettings.nightBrightness);
            GGBookMini.getInstance().setScreenBrightness(
                    ReaderSettings.nightBrightness);
        }
    }

    /**
     * Reports whether the background panel was open before resetting the menu to the tab row with
     * no tab selected, so a caller can tell whether this call closed something.
     */
    public boolean CloseBackgroud() {
        boolean ret = lyreadbg.getVisibility() == View.VISIBLE;
        setViewState(null, false);
        return ret;
    }

    protected void changeTheme(int idx) {
        // The theme list is indexed by the tapped thumbnail, 0 to 2; a null entry leaves
        // everything unchanged.
        ThemeStyle lite = (ThemeStyle) ThemeManager.getInstance().dayThemes.get(idx);
        if (lite != null) {
            // The theme's paddingTop becomes ReaderConfig.animationMode, which also picks which of
            // the five counters below is bumped; values outside 1 to 5 bump none.
            ReaderConfig.animationMode = lite.paddingTop;
            if (ReaderSettings.autoTurn) {
                switch (ReaderConfig.animationMode) {
                case 1:
                    int bg1 = SettingsStore.getInstance().getSettingReadBg1() + 1;
                    SettingsStore.getInstance().setSettingReadBg1(bg1);
                    break;
                case 2:
                    int bg2 = SettingsStore.getInstance().getSettingReadBg2() + 1;
                    SettingsStore.getInstance().setSettingReadBg2(bg2);
                    break;
                case 3:
                    int bg3 = SettingsStore.getInstance().getSettingReadBg3() + 1;
                    SettingsStore.getInstance().setSettingReadBg3(bg3);
                    break;
                case 4:
                    int bg4 = SettingsStore.getInstance().getSettingReadBg4() + 1;
                    SettingsStore.getInstance().setSettingReadBg4(bg4);
                    break;
                case 5:
                    int bg5 = SettingsStore.getInstance().getSettingReadBg5() + 1;
                    SettingsStore.getInstance().setSettingReadBg5(bg5);
                    break;
                }
            }
            // Config listeners are notified with code 5 once the mode is set, whether or not a
            // counter was bumped.
            ConfigNotifier.instance
                    .onConfigChanged((byte) 5);
        }
    }

    protected int getFontsize(int value) {
        // Maps bar progress 0 to 10000 linearly onto font sizes from DisplayScaler.itemSpacing up
        // to DisplayScaler.rowHeight. Example: with itemSpacing 12 and rowHeight 32, progress 5000
        // gives 5000 * 20 / 10000 + 12 = 22.
        return value * (DisplayScaler.rowHeight - DisplayScaler.itemSpacing) / 10000 + DisplayScaler.itemSpacing;
    }

    protected int getLightPercent(int value) {
        // Progress divided by 100 gives a percent, floored at 10, so progress 0 to 999 all read as
        // 10 percent.
        int ret = value / 100;
        return ret < 10 ? 10 : ret;
    }

    protected int getProgressByFontsize(int fontSize) {
        // Inverse of getFontsize: with itemSpacing 12 and rowHeight 32, size 22 gives 10000 * 10 /
        // 20 = 5000. Integer division can make a round trip land one size low when the range does
        // not divide 10000 evenly.
        return 10000 * (fontSize - DisplayScaler.itemSpacing)
                / (DisplayScaler.rowHeight - DisplayScaler.itemSpacing);
    }

    protected int getProgressByLightPercent(int percent) {
        // Percent times 100 gives the progress, which is set to 0 below 10 percent and to 10000
        // above 100 percent.
        int ret = percent * 100;
        if (percent < 10)
            ret = 0;
        else if (percent > 100)
            ret = 10000;
        return ret;
    }

    protected void init() {
        // Inflates the layout into this view and binds every child; all later methods assume these
        // fields are set.
        inflate(getContext(), R.layout.read_menu_view_lite, this);

        lyClose = (ViewGroup) findViewById(R.id.lyClose);
        lyClose.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setOnClickListener(this);

        tvOrientation = (TextView) findViewById(R.id.tvOrientation);

        tvSize = (TextView) findViewById(R.id.tvSize);
        tvlight = (TextView) findViewById(R.id.tvlight);
        tvDayOrNight = (TextView) findViewById(R.id.tvDayOrNight);
        tvbackground = (TextView) findViewById(R.id.tvbackground);
        tvbg = (TextView) findViewById(R.id.tvbg);
        tvbg.setOnClickListener(this);

        zoombar = (ViewGroup) findViewById(R.id.zoombar);
        lyreadbg = (ViewGroup) findViewById(R.id.lyreadbg);
        lytab = (ViewGroup) findViewById(R.id.lytab);
        leftButton = (Button) findViewById(R.id.leftButton);
        rightButton = (Button) findViewById(R.id.rightButton);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        mDialogtext = (TextView) findViewById(R.id.progressTip);
        bar = (M_ProgressBar) findViewById(R.id.progress);
        // Makes this view the bar's ScrollListener, so bar movement arrives in onScroll and
        // onSelected.
        bar.observer = this;
        // Runs after tvDayOrNight is bound above, because it writes that view's text and icon.
        reflashDayNight();
        tvOrientation.setOnClickListener(this);
        tvSize.setOnClickListener(this);
        tvlight.setOnClickListener(this);
        tvDayOrNight.setOnClickListener(this);
        tvbackground.setOnClickListener(this);

        ivDir = (ImageView) findViewById(R.id.ivDir);
        ivShelf = (ImageView) findViewById(R.id.ivShelf);
        ivDir.setOnClickListener(this);
        ivShelf.setOnClickListener(this);

        ivBack = (ImageView) findViewById(R.id.ivback);
        ivrbgback = (ImageView) findViewById(R.id.ivrbgback);
        ivBack.setOnClickListener(this);
        ivrbgback.setOnClickListener(this);

        ivrbg1 = (ImageView) findViewById(R.id.ivrbg1);
        ivrbg2 = (ImageView) findViewById(R.id.ivrbg2);
        ivrbg3 = (ImageView) findViewById(R.id.ivrbg3);
        ivrbg1.setOnClickListener(this);
        ivrbg2.setOnClickListener(this);
        ivrbg3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The step buttons change whichever value the bar currently stands for by one unit: a font
        // size point or a brightness percent.
        if (v == leftButton || v == rightButton) {
            if (curProgressType == PROGRESS_TYPE_FONTSIZE) {
                setFontSize(v == leftButton ? -1 : 1);
            } else if (curProgressType == PROGRESS_TYPE_LIGHT) {
                setLight(v == leftButton ? -1 : 1);
            }
        } else if (v == ivShelf) {
            iContext.isPaging();
            // Opens the request built from code 4444, and counts the visit when autoTurn is on.
            NetRequest onLine = UrlHelper
                    .createHttpRequest(4444);
            PageManager.getInstance().open(onLine);
            if (ReaderSettings.autoTurn) {
                int go2BsCount = SettingsStore.getInstance()
                        .getReadPageGoToBs() + 1;
                SettingsStore.getInstance().setReadPageGoToBs(go2BsCount);
            }
        } else if (v == ivBack || v == tvTitle) {
            iContext.isPaging();
            // Back is delegated to the current page; with no page the tap does nothing.
            BasePage page = PageManager.getInstance().getCurrentController();
            if (null != page) {
                page.handleBack();
            }
        }

        else if (v == ivDir) {
            iContext.isPaging();
            BasePage page = PageManager.getInstance().getCurrentController();
            // Only a BookReaderController page can open the directory. For any other page nothing
            // is opened, but the counter below is still bumped.
            if (page instanceof BookReaderController) {
            BookReaderController pcl = (BookReaderController) page;
            NetRequest netRequest = UrlHelper
                    .createLocalRequest(-1017);
            String url = netRequest.getUrl();
            int bkid = 0;
            String str = pcl.getBookName();
            // A null or empty book name leaves the id at 0, while a non-numeric one makes parseInt
            // throw NumberFormatException.
            if (null != str && str.length() != 0) {
                bkid = Integer.parseInt(str);
            }
            url = UrlHelper.putQueryParam(url, "p", bkid);
            url = UrlHelper.putQueryParam(url, "from", pcl.getFunId());
            // Type 4 pages pass the chapter id, title and page count in the URL. Every other page
            // is treated as a ReaderPageController and hands over its page list, file key and book
            // type through ChapterListAdapter's static fields.
            if (4 == page.getType()) {
                url = UrlHelper.putQueryParam(url, "readbookid",
                        pcl.getChapterName());
                url = UrlHelper.putQueryParam(url, "readbookname",
                        pcl.getChapterTitle());
                url = UrlHelper.putQueryParam(url, "bpky", pcl.getPageCount());
            } else {
                url = UrlHelper.putQueryParam(url, "bpky", pcl.getPageCount());
                ReaderPageController lcontrol = (ReaderPageController) page;
                ChapterListAdapter.pendingChapters = (LinkedList) lcontrol
                        .getPageList();
                ChapterListAdapter.chapterFlag = lcontrol.getFileKey();
                ChapterListAdapter.bookType = lcontrol.getBookType();
            }
            netRequest.setUrl(url);
            // The book id is passed as a string along with the request.
            PageManager.getInstance().openPage(netRequest, bkid + "");
            }

            if (ReaderSettings.autoTurn) {
                int chapterCount = SettingsStore.getInstance()
                        .getReadPageDir() + 1;
                SettingsStore.getInstance().setReadPageDir(chapterCount);
            }
        } else if (v == tvOrientation) {// 横竖屏切换
            iContext.isPaging();
            // Switches the activity orientation, then closes any open panel and relabels the
            // orientation button.
            UrlHelper.toggleMode(iContext.getActivity());
            if (ReaderSettings.autoTurn) {
                int modeCount = SettingsStore.getInstance()
                        .getReadPageCheckMode() + 1;
                SettingsStore.getInstance().setReadPageCheckMode(modeCount);
            }
            setViewState(null, false);
            reflashOrientation();
        } else if (v == tvDayOrNight) {
            iContext.isPaging();
            // Toggles the mode between 1 and 2; any value other than 1 becomes 1.
            if (ReaderSettings.dayNightMode == 1) {
                ReaderSettings.dayNightMode = 2;
            } else {
                ReaderSettings.dayNightMode = 1;
            }
            SettingsStore.getInstance().setSkinId(ReaderSettings.dayNightMode);
            // Applies the new mode's stored brightness and switches the bar to brightness, then
            // re-themes the current page.
            showScreenLight();
            onReadingBackgroupChangedNotify();

            if (ReaderSettings.autoTurn) {
                int dnCount = SettingsStore.getInstance()
                        .getReadPageDayNightMode() + 1;
                SettingsStore.getInstance().setReadPageDayNightMode(dnCount);
            }
            // 刷新 tab中button
            if (ReaderSettings.dayNightMode == 1) {// 当前 日间模式
                tvDayOrNight
                        .setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                R.drawable.readmenu_day,
                                0,
                                0);
            } else {
                tvDayOrNight
                        .setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                R.drawable.readmenu_night,
                                0,
                                0);
            }

        } else if (v == tvSize) {// 字体切换
            showFontsizeProgress();
            // showFontsizeProgress has already placed the bar at the current size; this shows the
            // bar with only the size tab highlighted.
            setViewState(tvSize, false);
            if (ReaderSettings.autoTurn) {
                int settingCount = SettingsStore.getInstance()
                        .getReadPageSetting() + 1;
                SettingsStore.getInstance().setReadPageLight(settingCount);
            }
        } else if (v == tvlight) {// 灯光点击
            // The tab is highlighted first, then showScreenLight switches the bar's mode and
            // value.
            setViewState(tvlight, false);
            showScreenLight();
            if (ReaderSettings.autoTurn) {
                int lightSetCount = SettingsStore.getInstance()
                        .getReadPageSetting() + 1;
                SettingsStore.getInstance().setReadPageLight(lightSetCount);
            }
        } else if (v == tvbackground) {
            // Hides the tab row and shows the background panel, with no tab highlighted.
            setViewState(null, true);
        }

        else if (v == ivrbg1) {
            // Thumbnails 1 to 3 map to theme indexes 0 to 2.
            changeTheme(0);
        } else if (v == ivrbg2) {
            changeTheme(1);
        } else if (v == ivrbg3) {
            changeTheme(2);
        } else if (v == ivrbgback || v == tvbg) {// 点击 关闭壁纸界面
            CloseBackgroud();
        } else if (v == lyClose) {
            iContext.isPaging();
        }
    }

    protected void onReadingBackgroupChangedNotify() {
        BasePage page = PageManager.getInstance().getCurrentController();
        if (null != page) {
            // Any non-null current page is cast to BookReaderController before the skin layout is
            // applied.
            BookReaderController view = (BookReaderController) page;
            view.applyTheme(ReaderSettings.getSkinLayout());
        }
    }

    @Override
    public void onScroll(int value) {
        // While dragging, only the tip changes: a size ends in "P" and a brightness in "%".
        // Nothing is saved until onSelected.
        if (PROGRESS_TYPE_FONTSIZE == curProgressType) {
            int percent = getFontsize(value);
            showProgressTip(percent + "P");
        } else if (PROGRESS_TYPE_LIGHT == curProgressType) {
            int percent = getLightPercent(value);
            showProgressTip(percent + "%");
        }
    }

    @Override
    public void onSelected(int value) {
        if (PROGRESS_TYPE_FONTSIZE == curProgressType) {
            // On release the font size is applied, persisted and the pages are rebuilt. The tip is
            // hidden at once here, unlike the brightness branch, which leaves it for the delayed
            // removal.
            int percent = getFontsize(value);
            showProgressTip(percent + "P");
            ReaderSettings.setFontSize(percent);
            SettingsStore.getInstance().setFontSize(percent);
            removeTip();
            UrlHelper.refreshPages();
        } else if (PROGRESS_TYPE_LIGHT == curProgressType) {
            int percent = getLightPercent(value);
            showProgressTip(percent + "%");
            // Example: a release at progress 4000 reads as 40 percent, which with the light limit
            // on in mode 1 becomes 55 and a brightness of 127.
            int light = getLightByPercent(percent);

            saveAndModifyLight(light);
            invalidate();
        }
    }

    ImageView ivDir = null, ivShelf = null, ivBack = null, ivrbgback = null, ivrbg1, ivrbg2,
            ivrbg3 = null;

    ViewGroup zoombar = null, lyreadbg = null, lytab = null, lyClose = null;
    TextView tvTitle = null, tvSize, tvbackground, tvbg, tvDayOrNight,
            tvlight, tvOrientation;
    Button leftButton, rightButton;

    M_ProgressBar bar;

    public void open() {
        BasePage controller = PageManager.getInstance().getCurrentController();
        // With no current controller, the type stays 0, so the old title is kept.
        byte type = 0;
        if (null != controller) {
            type = controller.getType();
            int id = controller.getFunId();
            // Pages with a special function id or id -8 are assumed to be ReaderPageControllers
            // and are cast before isLoaded is called.
            if (ErrorCodes.isSpecialCode(id)
                    || -8 == id) {
                ReaderPageController readerController = (ReaderPageController) controller;
                readerController.isLoaded();
            }
        }
        // Each open starts from the tab row with no panel shown.
        setViewState(null, false);

        // Type 7 and type 4 pages supply the chapter title; other types keep whatever title was
        // shown before.
        if (7 == type) {
            ReaderPageController page = (ReaderPageController) controller;
            String title = page.getChapterTitle();
            tvTitle.setText(title);
        } else if (4 == type) {
            OnlineChapterPage onlinePage = (OnlineChapterPage) controller;
            String title = onlinePage.getChapterTitle();
            tvTitle.setText(title);
        }
        reflashDayNight();
        reflashOrientation();

    }

    protected void reflashDayNight() {
        // Mode 1 is labelled as day and any other mode as night.
        if (ReaderSettings.dayNightMode == 1) {
            tvDayOrNight.setText("日间");
            tvDayOrNight.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.readmenu_day, 0, 0);
        } else {
            tvDayOrNight.setText("夜间");
            tvDayOrNight.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.readmenu_night, 0, 0);
        }
    }

    protected void reflashOrientation() {
        // Only landscape gets the landscape label; every other orientation value is shown as
        // portrait.
        if (ReaderSettings.orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            tvOrientation.setText("横屏");
            tvOrientation.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.readmenu_vertical, 0, 0);
        } else {
            tvOrientation.setText("竖屏");
            tvOrientation.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.readmenu_horizontal, 0, 0);
        }
    }

    protected void setFontSize(int num) {
        // Steps from the current setting and ignores steps that would leave the range
        // DisplayScaler.itemSpacing to DisplayScaler.rowHeight. Within range, the bar, tip,
        // setting, store and pages are all updated.
        int realCurrentSize = ReaderSettings.fontSize + num;
        if (realCurrentSize < DisplayScaler.itemSpacing
                || realCurrentSize > DisplayScaler.rowHeight) {
            return;
        }
        int progress = getProgressByFontsize(realCurrentSize);

        bar.init(progress);
        showProgressTip(realCurrentSize + "P");
        ReaderSettings.setFontSize(realCurrentSize);
        SettingsStore.getInstance().setFontSize(realCurrentSize);
        UrlHelper.refreshPages();
    }

    protected void setLight(int num) {
        // Reads the current percent back from the bar, so this depends on the bar holding a
        // brightness value. Steps outside 10 to 100 percent are ignored.
        int percent = getLightPercent(bar.getProgress()) + num;
        if (percent < 10 || percent > 100) {
            return;
        }
        showProgressTip(percent + "%");
        int light = getLightByPercent(percent);
        if (light > 255) {
            light = 255;
        }
        saveAndModifyLight(light);
        // The bar is set from the stepped percent rather than the limited brightness, so it keeps
        // showing the chosen percent.
        int progress = getProgressByLightPercent(percent);
        bar.init(progress);
        invalidate();
    }

    protected void setViewState(View btn, boolean bg) {
        // With no button, the zoom bar hides and all three tab icons go off. With a button, the
        // bar shows and only that button's icon is on.
        if (btn == null) {
            zoombar.setVisibility(View.GONE);
            tvSize.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.menu_tab_textsize__off, 0, 0);
            tvlight.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.menu_tab_light_off, 0, 0);
            tvbackground.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.menu_tab_bg_off, 0, 0);

        } else {
            zoombar.setVisibility(View.VISIBLE);
            tvSize.setCompoundDrawablesWithIntrinsicBounds(0, btn == tvSize ? R.drawable.menu_tab_textsize__on
                    : R.drawable.menu_tab_textsize__off, 0, 0);
            tvlight.setCompoundDrawablesWithIntrinsicBounds(0, btn == tvlight ? R.drawable.menu_tab_light_on
                    : R.drawable.menu_tab_light_off, 0, 0);
            tvbackground.setCompoundDrawablesWithIntrinsicBounds(0, btn == tvbackground ? R.drawable.menu_tab_bg_on
                    : R.drawable.menu_tab_bg_off, 0, 0);
        }

        // The tab row and the background panel are never both visible; bg decides which one shows.
        lytab.setVisibility(bg ? View.GONE : View.VISIBLE);
        lyreadbg.setVisibility(bg ? View.VISIBLE : View.GONE);
    }

    public void setup(ReaderHost context) {
        // Only stores the host; nothing else happens here.
        this.iContext = context;
    }

    protected void showFontsizeProgress() {
        // Switches the bar to font size and places it at the current size.
        curProgressType = PROGRESS_TYPE_FONTSIZE;
        int progress = getProgressByFontsize(ReaderSettings.fontSize);
        bar.init(progress);
    }

    public void showProgressTip(String size) {// 改变 进度条上的 文字提示
        mDialogtext.setVisibility(View.VISIBLE);
        mDialogtext.setText(size);
        // Cancelling the pending removal first means repeated calls restart the one-second timer,
        // so the tip hides one second after the last update.
        mDialogtext.removeCallbacks(mRemoveTip);
        mDialogtext.postDelayed(mRemoveTip, 1000);
    }

    /**
     * One shared instance, so removeCallbacks can cancel the run that was posted earlier.
     */
    private RemoveTipTask mRemoveTip = new RemoveTipTask(this);

    protected void showScreenLight() {// 改变显示器的亮度

        curProgressType = PROGRESS_TYPE_LIGHT;
        int progress = 0;
        if (ReaderSettings.dayNightMode == 1) {

            // Inverse of the 231 scaling in getLightByPercent: brightness 127 gives 10000 * 127 /
            // 231 = 5497, which reads back as 54 percent. The mode's stored brightness is also
            // reapplied to the screen.
            progress = 10000 * ReaderSettings.dayBrightness / 231;
            GGBookMini.getInstance().setScreenBrightness(
                    ReaderSettings.dayBrightness);
        } else {
            progress = 10000 * ReaderSettings.nightBrightness / 231;
            GGBookMini.getInstance().setScreenBrightness(
                    ReaderSettings.nightBrightness);
        }
        bar.init(progress);

    }
}
