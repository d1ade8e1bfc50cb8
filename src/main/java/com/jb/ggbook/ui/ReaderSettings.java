/*
 * Global store of static reader, account, server and layout values, mostly plain public fields
 * read and written across the app. Several setters copy a value into ReaderConfig or Counters so
 * the two stay equal. layoutTextArea and layoutTextHeight derive the text box from Counters and
 * the margins, so they must run after those are set. Loading the class needs a live GGBookMini,
 * since many static finals load drawables and bitmaps from its resources and dataPath asks its
 * package manager. Static initializers run in text order, which matters for fields copied from
 * earlier fields.
 */
package com.jb.ggbook.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.jb.book.readerui.ThemeStyle;
import com.jb.book.settings.Counters;
import com.jb.book.settings.ReaderConfig;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.protocol.model.RankTab;
import com.jb.ggbook.ui.temp.ThemeManager;
import com.jb.util.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReaderSettings {

    public static String host = "books.example";
    public static ArrayList strings = new ArrayList();
    /**
     * Loaded when the class is first used, so GGBookMini.getInstance() must already return the
     * running application or class initialization fails.
     */
    public static final Drawable defaultCover = GGBookMini.getInstance().getResources().getDrawable(R.drawable.default_ggbook_cover);
    public static final Drawable introDefaultCover = GGBookMini.getInstance().getResources().getDrawable(R.drawable.intro_defaultcover);
    public static final Drawable defaultCoverSmall = GGBookMini.getInstance().getResources().getDrawable(R.drawable.default_ggbook_cover);
    public static final Drawable defaultCoverLarge = GGBookMini.getInstance().getResources().getDrawable(R.drawable.default_ggbook_cover);
    public static final Drawable askMoreIcon = GGBookMini.getInstance().getResources().getDrawable(R.drawable.ask_more);
    public static final Drawable ggIcon = GGBookMini.getInstance().getResources().getDrawable(R.drawable.ggicon);
    /**
     * Fully transparent: alpha is zero.
     */
    public static final Drawable transparentDrawable = new ColorDrawable(0x00000000);
    public static final Bitmap ggIconBitmap = BitmapFactory.decodeResource(GGBookMini.getInstance().getResources(), R.drawable.ggicon);

    public static Bitmap coverBitmap;

    public static int defaultSpacing = 6;
    public static int defaultMode = 1;
    public static int defaultIndex = 0;
    
    public static boolean pendingRefresh = false;
    
    public static boolean loading = false;
    public static int buttonWidth = 104;
    public static int buttonHeight = 60;
    public static int rowCount = 1;
    public static int colCount = 1;
    
    public static int gridSize = 3;

    public static boolean initialized;
    public static int viewMode = 1;
    public static int viewType = 1;
    /**
     * Starts as 上下滑屏, but ReaderConfig.fontStyle only follows it once setPageMode is called.
     */
    public static String pageMode = "上下滑屏";
    public static String searchKeyword = "";
    public static int selectedIndex;
    public static List bookItems = new ArrayList();
    public static int pageIndex;
    
    /**
     * getStoragePath runs during class loading and returns the package name, or null if the lookup
     * fails, which gives "/data/data/null/files/".
     */
    public static String dataPath = "/data/data/" + getStoragePath() + "/files/";
    public static String manufacturer = Build.MANUFACTURER;

    public static String brand = Build.BRAND;
    /**
     * Becomes 1 when the brand is meizu in any letter case; the block below also enlarges the
     * buttons.
     */
    public static int deviceType = 0;

    static {
        // Runs after brand and the button sizes are initialized, because static initializers run
        // in text order, and replaces 104x60 with 200x178.
        if (brand.toLowerCase().equals("meizu")) {
            deviceType = 1;
            buttonWidth = 200;
            buttonHeight = 178;
        }
    }

    public static int gridType = 0;
    public static int maxPages = 10;
    public static int maxWidth = 150;
    public static boolean debugMode = false;
    public static int sortOrder = 0;
    public static boolean showTitle         = true;
    /**
     * 24-bit RGB values with no alpha byte.
     */
    public static final int defaultColors[] = {0x1A1A1A, 0x000000, 0xFFFFFF};
    public static int deviceWidth;
    public static int deviceHeight;
    public static int layoutMode            = 2;

    /**
     * setPaintFlags keeps only the low 8 bits here while ReaderConfig gets the full int.
     */
    public static byte  paintFlags           = 27;
    public static int spacingSmall         = 9;
    public static int spacingLarge         = 27;
    public static float density;
    public static float scaledDensity;

    public static float titleSize = 13F;
    public static int menuHeight          = 40;
    public static int marginSmall          = 8;
    public static int marginLarge          = 20;
    public static float captionSize          = 12.5F;
    public static float captionSizeSmall          = 10;
    public static int listLimit              = 50;
    public static List recentItems     = new ArrayList();
    /**
     * Two empty entries.
     */
    public static String tabNames[]    = {
        "", ""
    };
    public static String titleText = "";
    public static String authorText = "";
    public static String tipText = "";
    public static byte pageDirection           = 1;
    public static String userName         = "";
    public static String sessionId        = "";
    public static String channelName      = "";
    public static boolean syncEnabled       = true;
    public static String accountName      = "";
    public static String accountPassword  = "";
    public static String accountPhone     = "";
    public static String accountEmail    = "";
    public static String userId          = "";
    public static String qqId            = "";
    public static String wechatId     = "";
    public static String imageUrl        = "";
    public static String shareText       = "";
    public static String cacheDir        = null;
    public static String kaTag              = "noKA";
    public static String appVersion           = "7.3.3";
    public static String sdkTag               = "sdk";
    public static String channelCode              = "";
    public static String versionCodeText            = "5";
    /**
     * Read once, when the class loads.
     */
    public static final int sdkVersion          = FileUtils.getSdkVersion();
    public static String loginType           = "0";
    public static String loginName;
    public static String loginPassword;
    public static String loginNickName;
    public static List loginHistory   = new ArrayList();
    
    public static String passportUrl = "";
    public static String forgetPasswordUrl = "http://accounts.example/xuan/forgetpass.aspx";
    public static String loginUrl = "http://accounts.example/JsonApi/Login.aspx";
    public static String registerUrl = "http://accounts.example/JsonApi/Reg.aspx";
    public static String userExistsUrl = "http://accounts.example/JsonApi/UserExists.aspx";
    public static String vacodeUrl = "http://accounts.example/Vacode.aspx";
    public static String passChangeUrl = "http://accounts.example/JsonApi/PassChange.aspx";
    public static String protectChangeUrl = "http://accounts.example/xuan/protectchange.aspx";
    public static String getInfoUrl = "http://accounts.example/JsonAPI/GetInfo.aspx";
    public static String smsDownUrl = "http://accounts.example/JsonApi/SMS_Down.aspx";
    public static String smsCheckUrl = "http://accounts.example/JsonApi/SMS_Check.aspx";
    public static String refUrl = "http://accounts.example/JsonApi/Ref.aspx";
    public static String activityPackage    = "jb.activity.mbook";
    public static boolean loginChecked;
    public static boolean autoLogin;
    public static boolean rememberPassword;
    public static boolean firstLaunch;
    public static boolean updateChecked;
    public static String payUrl;
    public static String payOrderId              = "";
    public static String payToken              = "";
    public static String payChannel          = "";
    public static String payMainUrl  = "http://payments.example/PayServer/interface/payplatform/reader/android/main.jsp";
    public static String payGetUrl  = "http://payments.example/PayServer/interface/payplatform/reader/android/easyrecharge/geturl.jsp";
    public static String payValidUrl  = "http://payments.example/PayServer/interface/payplatform/reader/android/easyrecharge/getValidInfo.jsp";
    public static String payNotifyUrl  = "http://payments.example/PayServer/interface/payplatform/reader/android/mm/notify.jsp";
    public static String alipaySdkUrl  = "http://payments.example/PayServer/interface/alipay/sdk.jsp";
    public static String refreshInterval     = "30";
    public static String lastError           = null;
    public static String pendingUrl          = null;
    /**
     * Both start at -1. EntryLoader treats a value of zero or below as nothing to load, compares
     * updateCountA with the saved show-view value to detect new data, and uses updateCountB as the
     * page bound.
     */
    public static int updateCountA = -1;
    public static int updateCountB = -1;
    
    public static int marginTop = 20;
    public static int marginBottom = 44;
    public static int marginLeft = 26;
    public static int marginRight = 20;
    /**
     * Byte copy of the line spacing written by setLineSpacing.
     */
    public static byte lineSpacingByte = 17;
    public static int topOffset = -38;

    public static Bitmap backgroundBitmap          = null;

    public static final String shareUrlPrefix = null;
    public static final String shareImagePrefix = null;
    public static final String shareTitle = null;
    public static String shareContent = null;
    
    public static int tabIndexA = 3;
    public static int tabIndexB = 3;
    public static int tabIndexC = 3;
    public static final int groupOneId = R.id.groupone;
    public static final int groupTwoId = R.id.grouptwo;
    public static final int groupThreeId = R.id.groupthree;
    
    /**
     * Rows differ in length (6, 9 and 9), so a row's length must be checked before indexing.
     * Values are decimal RGB; 16777215 is 0xFFFFFF.
     */
    public static final int themeColors[][] = {
        {13419440, 6737151, 13434639, 16750378, 3947580, 16777215},
        {6052956, 2638955, 5212634, 7547565, 2508405, 14014184, 10461087, 2631720, 5526612},
        {3881787, 1144044, 16445427, 3839491, 1934060, 4672340, 9867408, 14542060, 11711154}
    };

    /** Store pages: "http://" + host + storePath + "?funid=...". */
    public static String storePath = "/book60/page.jsp";
    public static String protocolVersion = "5";
    public static String pageVersion = "5";
    /**
     * Copied once at class load; a later change to appVersion does not reach it.
     */
    public static String version = appVersion;
    public static String PAY_URL = "http://payments.example/PayServer/interface/payplatform/reader/android/mm/pay.jsp";
    /**
     * These four copy the URLs declared above at class load, so each relies on its source being
     * declared earlier; reassigning a source later leaves the copy unchanged.
     */
    public static String changePasswordUrl = passChangeUrl;
    public static String smsUrl = smsDownUrl;
    public static String userUrl = registerUrl;
    public static String defaultLoginUrl = loginUrl;
    /**
     * Appears inside both payGetUrl and payValidUrl.
     */
    public static String blockedUrlPart = "payments.example/PayServer/interface/payplatform/reader/android/easyrecharge";

    // Account and session, kept by SettingsStore and the login pages.
    public static String account = "";
    public static String accessKey = "";
    public static String displayName = "";
    public static String nickname = "";
    public static String password = "";
    public static String userPassword = "";
    public static String userPw = "";
    public static String userToken = "";
    public static String loginToken = "";
    public static String loginAccount = "";
    public static String sessionToken = "";
    public static String qqOpenId = "";
    public static String phone = "";
    public static String phoneNum = "";
    /** Number that the phone binding SMS goes to; null while the server has not sent one. */
    public static String phoneBindInfo = null;
    public static String lastPhoneTime = "";
    public static String rememberPw = "0";
    public static String showAccount = "";
    public static String sid = "";
    public static String ka = null;
    public static String kaPw = "";
    public static String kaCode = null;
    public static String payKaCode = "noKA";
    public static String tempUserId = null;
    public static String tempUserPw = null;
    public static String tempKaPw = null;
    public static String ggId = "";
    public static String ggNum = "";
    public static String ggParam = "";
    public static String vps = "";
    public static String vpsId = "";
    public static String productType = "";
    public static String channel = "";
    public static String cipherKey = "ggbook";
    public static String statParams = "";
    public static String reportPrefix = "";
    public static String reportPrefixSecond = "";
    public static String updateIntervalDays = "7";
    public static int secondLogin;
    public static int isTipNewUser;
    public static int msgTotalCount;
    public static boolean firstRun;
    public static boolean isImei;
    public static boolean needMigration;
    public static boolean databaseUpgraded;

    // Switches and values sent by the server's shelf configuration.
    public static String activityUrl = "";
    public static String basicSettingUrl1 = "";
    public static String basicSettingUrl2 = "";
    public static String basicSettingUrl3 = "";
    public static String commentPageUrl = "";
    public static String commentStatement = "";
    public static String currentTaskTip = "";
    public static String defaultSkinUrl = "";
    public static String extraPropertyText = "";
    public static String flipGuideUrl = "";
    public static String levelDescription = "";
    public static String lockScreenUrl = "";
    public static String noticeTitle = "";
    public static String noticeContent = "";
    public static Bitmap noticeImage;
    public static String readingSettingsGuideUrl = "";
    public static String rechargeGuideUrl = "";
    public static String shareDescription = "";
    public static String shareFeedbackUrl = "";
    public static String shareTagList = "";
    public static String shareTypeList = "";
    public static String shortCommentGuideUrl = "";
    public static String skinButtonText = "";
    public static String syncGuideUrl = "";
    public static String travelNotesGuideUrl = "";
    public static String superRecomText = "";
    public static String bsSuperRecomText = "";
    public static String offlinePlayData = "";
    public static String startLogoDir = "";
    public static List<String> iconPackageItems = new ArrayList<String>();
    public static List<String> taskTips = new ArrayList<String>();
    public static List<RankTab> rankTabs = new ArrayList<RankTab>();
    public static int pushFlag = -1;
    public static int updateFlag = -1;
    public static int rangeStart;
    public static int rangeEnd;
    public static int serverOption;
    public static int shelfUpdateCount;
    public static boolean switch1Enabled;
    public static boolean switch2Enabled;
    public static boolean switch3Enabled;
    public static boolean switch4Enabled;

    // Reader and shelf settings; SettingsStore saves and loads most of them.
    public static boolean autoTurn = true;
    public static boolean showStatus;
    public static boolean nightMode;
    public static boolean volumeKeys;
    public static boolean volumeSwitch = true;
    public static boolean bookshelfEmpty = true;
    public static boolean fullScreen;
    public static boolean statEnabled = true;
    /**
     * Both copy pageMode's first value at class load; setPageMode updates only pageMode.
     */
    public static String flipType = pageMode;
    public static String pageTurnMode = pageMode;
    public static int automaticLoadMore = 1;
    public static int movement = 1;
    public static int preChapterNum = 3;
    public static int keepScreenOn = 1;
    public static int canvasMode;
    public static int skinId = 2;
    public static int dayNightMode = 1;
    public static int getImgInWifi = 1;
    public static int imgDownState = 1;
    public static int bsShowType;
    public static int smartListStatus;
    public static int importSource;
    public static int displayMode;
    /** 0 portrait, 1 landscape, for the reading pages. */
    public static int screenOrientation;
    public static int orientation;
    public static int selectionMode;
    public static int juziMode;
    public static int lightMode;
    public static int lightLimitEnabled;
    /** Screen brightness on the 0-255 scale; -1 follows the system. */
    public static int bgLight = 117;
    public static int bgLightNight = 127;
    public static int brightness = 117;
    public static int brightnessMode;
    public static int dayBrightness = 117;
    public static int nightBrightness = 60;
    public static int defaultBrightness = 117;
    public static int sysBrightness = -1;
    public static int normalBrightness = -1;
    public static int specialBrightness = 117;
    /** fontSizeSetting is the stored size, fontSize the one in use. */
    public static int fontSizeSetting = 20;
    public static int fontSize = 20;
    public static float fontScale = 1.0F;
    public static int defaultFontSize = 16;
    public static List searchHistory = new ArrayList();
    /**
     * Ten slots, each null until filled.
     */
    public static String[] recentSearches = new String[10];
    public static List viewedBookIds = new ArrayList();

    // Sizes, scaled to the screen by DisplayScaler.
    public static float widthScale = 1.0F;
    public static float heightScale = 1.0F;
    public static float scale = 1.0F;
    public static float screenScale = 1.0F;
    public static int sidePadding = 20;
    public static int topPadding = 20;
    public static int bottomPadding = 20;
    public static int lineSpacing = 6;
    public static int paragraphSpacing = 10;
    public static int lineIndent = 32;
    public static int headerHeight = 40;
    public static int footerHeight = 30;
    public static int titleBarHeight = 40;
    /**
     * Both start at -1 and change only through setCachedWidth and setCachedHeight.
     */
    public static int cachedWidth = -1;
    public static int cachedHeight = -1;
    public static int itemHeight = 60;
    public static float itemTextSize = 16;
    public static int moreTextHeight = 60;
    public static float moreTextSize = 16;
    public static float textSize = 16;

    /**
     * Each getDrawable call yields its own Drawable object, so these finals are separate objects
     * even where they load the same resource.
     */
    public static final Drawable defaultCoverDrawable = GGBookMini.getInstance().getResources().getDrawable(R.drawable.default_ggbook_cover);
    public static final Drawable defaultCoverIcon = GGBookMini.getInstance().getResources().getDrawable(R.drawable.default_ggbook_cover);
    public static final Drawable coverIconStyleTwo = GGBookMini.getInstance().getResources().getDrawable(R.drawable.default_ggbook_cover);
    public static final Drawable coverIconStyleThree = GGBookMini.getInstance().getResources().getDrawable(R.drawable.default_ggbook_cover);
    public static final Drawable coverIconStyleFour = GGBookMini.getInstance().getResources().getDrawable(R.drawable.default_ggbook_cover);
    public static final Drawable defaultDrawable = GGBookMini.getInstance().getResources().getDrawable(R.drawable.recom_place_default_bg);
    public static final Drawable categoryIcon = GGBookMini.getInstance().getResources().getDrawable(R.drawable.default_ggbook_cover);
    public static final Drawable moreIconDrawable = GGBookMini.getInstance().getResources().getDrawable(R.drawable.ask_more);
    public static final Drawable moreIcon = GGBookMini.getInstance().getResources().getDrawable(R.drawable.ask_more);
    public static final Drawable moreDrawable = GGBookMini.getInstance().getResources().getDrawable(R.drawable.ask_more);
    public static final Drawable bgDrawable = GGBookMini.getInstance().getResources().getDrawable(R.drawable.ask_more);
    /**
     * Decoded from the back_button resource.
     */
    public static final Bitmap iconBitmap = BitmapFactory.decodeResource(GGBookMini.getInstance().getResources(), R.drawable.back_button);

    public ReaderSettings() {
    }

    /**
     * Text width is the screen count minus both side margins; countA 480 with margins 26 and 20
     * gives 434. It is not recomputed on its own, so call it again after setCountA, onChanged or
     * setRightMargin.
     */
    public static void layoutTextArea() {
        ReaderConfig.contentWidth = Counters.countA - marginLeft - marginRight;
    }

    /**
     * Multiplies three ReaderConfig values by f, truncating toward zero, then raises a result to 1
     * only if it became exactly 0. Example: lineHeight 3 with f 0.3 gives (int)0.9 = 0, reset to
     * 1. Negative results stay as they are, and repeated calls compound.
     */
    public static void scaleLayout(float f) {
        ReaderConfig.indentWidth = (int)(ReaderConfig.indentWidth * f);
        ReaderConfig.lineHeight = (int)(ReaderConfig.lineHeight * f);
        ReaderConfig.columnCount = (int)(ReaderConfig.columnCount * f);
        if(0 == ReaderConfig.indentWidth)
            ReaderConfig.indentWidth = 1;
        if(0 == ReaderConfig.lineHeight)
            ReaderConfig.lineHeight = 1;
        if(0 == ReaderConfig.columnCount)
            ReaderConfig.columnCount = 1;
    }

    /**
     * Keeps marginTop and ReaderConfig.marginTop equal; run layoutTextHeight afterward for the
     * text height to follow.
     */
    public static void setTopMargin(int i) {
        marginTop = i;
        ReaderConfig.marginTop = i;
    }

    /**
     * 仿真翻页 gives fontStyle 0, 上下滑屏 gives 1, and any other value, null included, gives 2. equals is
     * called on the literal, so a null argument does not throw.
     */
    public static void setPageMode(String s) {
        pageMode = s;
        if("仿真翻页".equals(pageMode))
            ReaderConfig.fontStyle = 0;
        else
        if("上下滑屏".equals(pageMode))
            ReaderConfig.fontStyle = 1;
        else
            ReaderConfig.fontStyle = 2;
    }

    /**
     * Example: countB 800 with marginTop 20 and marginBottom 44 gives 736.
     */
    public static void layoutTextHeight() {
        ReaderConfig.contentHeight = Counters.countB - marginTop - marginBottom;
    }

    public static void setBottomMargin(int i) {
        marginBottom = i;
        ReaderConfig.marginBottom = i;
    }

    /**
     * Linear exact-match scan; every element must be a String, and a null argument never equals a
     * non-null element.
     */
    public static boolean containsString(String s) {
        for(int i = 0; i < strings.size(); i++)
            if(((String)strings.get(i)).equals(s))
                return true;

        return false;
    }


    /**
     * Saves both theme ids before choosing. layoutMode 1 selects skin style 1 keyed by
     * ReaderConfig.fontWeight; any other layoutMode, including the default 2, selects style 0
     * keyed by animationMode.
     */
    public static ThemeStyle getSkinLayout() {
        SettingsStore.getInstance().setDayThemeId(ReaderConfig.animationMode);
        SettingsStore.getInstance().setNightThemeId(ReaderConfig.fontWeight);
        int skinStyle = 0;
        if(ReaderSettings.layoutMode == 1)  
            skinStyle = 1;
        int key = 0;
        if( 0 == skinStyle){
            key = ReaderConfig.animationMode;
        }else{
            key = ReaderConfig.fontWeight;
        }
        return ThemeManager.getInstance().getTheme(skinStyle, key);
    }

    /**
     * Keeps marginLeft and ReaderConfig.marginLeft equal; run layoutTextArea afterward for the
     * text width to follow.
     */
    public static void onChanged(int i) {
        marginLeft = i;
        ReaderConfig.marginLeft = i;
    }

    /**
     * null and "" are rejected first because [0-9]* matches the empty string. Only ASCII digits
     * pass, so "-1", "1.5" and " 7" give false; there is no length limit, so a passing string can
     * still be too long for Integer.parseInt.
     */
    public static boolean isNumeric(String str){ 
        if (null == str || str.equals("")) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*"); 
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
          return false; 
        } 
        return true; 
     }
    
    /**
     * Returns the app's package name, or null when the lookup throws NameNotFoundException.
     */
    public static String getStoragePath(){
        String thePackage = null;
        try {
            PackageInfo packageInfo = GGBookMini.getInstance()
                    .getPackageManager() 
                    .getPackageInfo(
                            GGBookMini.getInstance()
                            .getPackageName(), 0); 
            int versionCode = packageInfo.versionCode; // 版本代码
            thePackage = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) { 
                e.printStackTrace(); 
        } 
        return thePackage;
    }

    /**
     * Keeps marginRight and ReaderConfig.marginRight equal; run layoutTextArea afterward.
     */
    public static void setRightMargin(int i) {
        marginRight = i;
        ReaderConfig.marginRight = i;
    }

    public static void setLineSpacing(int i) {
        // The cast keeps only the low 8 bits, so 300 is stored as 44 in lineSpacingByte while
        // ReaderConfig gets 300.
        lineSpacingByte = (byte) i;
        ReaderConfig.lineSpacing = i;
    }

    /**
     * ReaderConfig gets the full int, while paintFlags keeps the low 8 bits; 257 is stored as 1.
     */
    public static void setPaintFlags(int i) {
        ReaderConfig.paintFlags = i;
        paintFlags = (byte) i;
        Paint paint = new Paint(paintFlags);
        paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        paint.setAntiAlias(true);
    }

    public static void setParagraphSpacing(int i) {
        ReaderConfig.paragraphSpacing = i;
    }

    public static void setCharSpacing(int i) {
        ReaderConfig.charSpacing = i;
    }

    /**
     * Keeps topOffset and ReaderConfig.topOffset equal.
     */
    public static void setTopOffset(int i) {
        ReaderConfig.topOffset = i;
        topOffset = i;
    }

    /**
     * Changes only Counters.countA; call layoutTextArea afterward for the text width to follow.
     */
    public static void setCountA(int i) {
        Counters.countA = i;
    }

    /**
     * Changes only Counters.countB; call layoutTextHeight afterward for the text height to follow.
     */
    public static void setCountB(int i) {
        Counters.countB = i;
    }

    public static void setBackgroundIndex(int i) {
        ReaderConfig.backgroundIndex = i;
    }

    public static boolean containsViewedBook(String id) {
        return viewedBookIds.contains(id);
    }

    /** Battery level for the reader's status line. */
    public static void setBrightness(int i) {
        ReaderConfig.brightness = i;
    }

    /**
     * Sets the stored size, the size in use and ReaderConfig.textSize together, so all three are
     * equal after the call.
     */
    public static void setFontSize(int i) {
        fontSizeSetting = i;
        fontSize = i;
        ReaderConfig.textSize = i;
    }

    /**
     * The value goes to ReaderConfig.titleBarHeight; this class's own titleBarHeight field is left
     * unchanged.
     */
    public static void setHeaderHeight(int i) {
        headerHeight = i;
        ReaderConfig.titleBarHeight = i;
    }

    /**
     * Unlike most setters here, this changes only this class's field and leaves ReaderConfig
     * alone.
     */
    public static void setFooterHeight(int i) {
        footerHeight = i;
    }

    public static void setCachedWidth(int i) {
        cachedWidth = i;
    }

    public static void setCachedHeight(int i) {
        cachedHeight = i;
    }

}
