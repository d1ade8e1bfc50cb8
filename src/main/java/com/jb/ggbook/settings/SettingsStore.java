/*
 * Keeps the reader's settings, account data and many usage counters in private SharedPreferences
 * files named LocalSetting, UserInfo, KA and UpdateTip, and copies the main ones into static
 * fields of ReaderSettings and ReaderConfig. init has to run first. On a fresh install it migrates
 * or seeds LocalSetting; otherwise it loads the stored values into the static fields. It then
 * restores user info and the device key, builds the statistics parameter string that embeds that
 * key, and loads search history. Most setters write straight through, either with putValue (which
 * writes the full default set instead while LocalSetting is still empty) or with a direct editor
 * commit. Many string setters append to the stored value with '#' between entries, and matching
 * clear methods reset it to an empty string.
 */
package com.jb.ggbook.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.telephony.TelephonyManager;
import android.view.Display;

import com.jb.bookdb.store.ImageCache;
import com.jb.book.settings.ReaderConfig;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.protocol.model.RankTab;
import com.jb.ggbook.sync.DataMigrator;
import com.jb.ggbook.ui.ReaderSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsStore {

	/**
	 * Shared instance, created by getInstance on its first call. Objects made through the public
	 * constructor read and write the same preference files and static fields as this one.
	 */
	private static SettingsStore instance;
	public final String bgImgTag = "ReadingBGImg";

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static SettingsStore getInstance() {
		if (instance == null) {
			instance = new SettingsStore();
		}
		return instance;
	}

	/**
	 * Does no work; no preference is read until init is called.
	 */
	public SettingsStore(){

	}

	/**
	 * 初始化
	 */
	public void init(){
		// The steps run in a fixed order: migrate or seed, set first-run flags, load user info,
		// settle the device key, build the statistics string and load searches. The statistics
		// string depends on the key, and the user and key loaders depend on
		// ReaderSettings.firstRun. Any exception stops the remaining steps and is only printed, so
		// the later fields keep whatever values they had.
		SharedPreferences prefs ;
		try{
			prefs = getPrefs("LocalSetting");
			// A LocalSetting file with no keys at all counts as a first run.
			// ReaderSettings.firstRun set here stays set for the rest of init, and it stops
			// loadUserInfo and loadKa from applying temporary values out of ImageCache.
			if(prefs.getAll().size()==0){
				ReaderSettings.firstRun=true;
				
				// 迁移旧版本数据
				DataMigrator migrator = new DataMigrator(GGBookMini.getInstance());
				// When the migrator reports success, the file is fetched again and read back so
				// the static fields pick up the migrated values. Otherwise the in-memory defaults
				// are written through saveAll, the current user fields are saved, tutorial tips
				// are switched on and the update check flag is stored as false.
				if (migrator.migrateFromOldApp()) {
					prefs = getPrefs("LocalSetting");
					loadAll(prefs);
				} else {
					saveAll(prefs);
					saveUserInfo();
					SettingsStore.getInstance().setAllTeaching(true);
					SettingsStore.getInstance().setCheckForUpdate(false);
				}
			} else {
				loadAll(prefs);
			}

			// firstRun was set at the start of the empty-file branch, so these first-run writes
			// also happen after a successful migration. They store issugd as 0 and IsSecondLogin
			// as 1 and switch all four tutorial flags on again.
			if(ReaderSettings.firstRun){
				prefs.edit().putInt("issugd", 0).commit();
				ReaderSettings.secondLogin = 1;
				prefs.edit().putInt("IsSecondLogin", 1).commit();
				SettingsStore.getInstance().setAllTeaching(true);
			}
			// loadUserInfo runs before loadKa; both read firstRun to decide whether temporary
			// values from ImageCache replace the stored ones.
			loadUserInfo();
			loadKa();
			// ka is still null here only when the KA file has no "KA" entry and no temporary key
			// replaced it. In that case a key is taken from the IMEI or generated, and it is saved
			// at once so later launches reuse the same key instead of making a new one.
			if(ReaderSettings.ka==null){
				ReaderSettings.ka=resolveDeviceKey();
				saveKa();
			} else loadKa();

			// Must come after the key is settled, because ReaderSettings.ka is one of the
			// '#'-joined fields of this string.
			ReaderSettings.statParams=buildStatParams();

			loadSearchHistory();
			loadRecentSearches(); 

		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void saveAll(SharedPreferences prefs) {

		// The size handed to ReaderSettings.setFontSize is fontSizeSetting times fontScale,
		// truncated to int. For example, 18 × 1.25 = 22.5 gives 22. The FontSize key below still
		// stores the unscaled fontSizeSetting.
		ReaderSettings.setFontSize((int) ((ReaderSettings.fontSizeSetting*ReaderSettings.fontScale)));
		int bgLight = ReaderSettings.bgLight;
		// The system brightness is fetched only to confirm that the setting exists. If it is
		// missing, the exception skips the default assignments below and ReaderSettings.bgLight
		// keeps its current value.
		try {
			// 系统亮度只做检查，保存的是默认亮度
			Settings.System.getInt(
					GGBookMini.getInstance().getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
			// The stored default brightness is 117. When lightMode is 1 it becomes 200, and the
			// night brightness is set to 127.
			bgLight = 117;
			if(ReaderSettings.lightMode==1){
				bgLight = 200;
				ReaderSettings.bgLightNight = 127;
			}
			ReaderSettings.bgLight = bgLight;
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}

		// Every value goes into one editor and one commit. The keys dayThemeId, nightThemeId and
		// Light hold ReaderConfig.animationMode, fontWeight and pageTurnMode. loadAll reads the
		// same keys back into the same fields, so any change to this pairing must be made in both
		// methods.
		prefs.edit().putInt("movement", ReaderSettings.movement)
		.putInt("PreChapterNum", ReaderSettings.preChapterNum)
		.putInt("automaticLoadMore", ReaderSettings.automaticLoadMore)
		.putString("PageMode", ReaderSettings.pageMode)
		.putString("searchkeyword", ReaderSettings.searchKeyword)
		.putInt("keepScreenOn", ReaderSettings.keepScreenOn)
		.putInt("CanvasMode", ReaderSettings.canvasMode)
		.putInt("skinid", ReaderSettings.skinId)
		.putInt("BGLight", ReaderSettings.bgLight)
		.putInt("BGLightNight", ReaderSettings.bgLightNight)
		.putInt("FontSize", ReaderSettings.fontSizeSetting)
		.putInt("dayThemeId", ReaderConfig.animationMode)
		.putInt("nightThemeId", ReaderConfig.fontWeight)
		.putInt("GetImgInWifi", ReaderSettings.getImgInWifi)
		.putInt("Light", ReaderConfig.pageTurnMode)
		.putBoolean("volumeSwitch", ReaderSettings.volumeSwitch)
		.putBoolean("isBookshelfEmpty", ReaderSettings.bookshelfEmpty)
		.putInt("bs_show_type", ReaderSettings.bsShowType)
		.putString("bsSuperRecomText", ReaderSettings.bsSuperRecomText)
		.commit();
	}

	private void loadAll(SharedPreferences prefs) {
		// The current system brightness becomes the fallback for BGLight when no value is stored.
		// If the system setting cannot be read, the fallback is the current
		// ReaderSettings.bgLight.
		int bgLight = ReaderSettings.bgLight;
		try {
			bgLight = Settings.System.getInt(
					GGBookMini.getInstance().getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}

		//记录第一次打开提示
		ReaderSettings.isTipNewUser = prefs.getInt("IsTipNewUser", 0);
		// The int settings fall back to fixed defaults when their key is absent: movement 1,
		// PreChapterNum 3, GetImgInWifi 1, automaticLoadMore 1, keepScreenOn 1 and CanvasMode 0.
		ReaderSettings.movement = prefs.getInt("movement", 1);
		ReaderSettings.preChapterNum = prefs.getInt("PreChapterNum", 3);
		ReaderSettings.getImgInWifi = prefs.getInt("GetImgInWifi", 1);
		ReaderSettings.automaticLoadMore = prefs.getInt("automaticLoadMore", 1);
		ReaderSettings.pageMode = prefs.getString("PageMode",ReaderSettings.pageMode);
		ReaderSettings.searchKeyword = prefs.getString("searchkeyword",ReaderSettings.searchKeyword);
		// The same stored page mode is also passed through ReaderSettings.setPageMode, so whatever
		// that setter derives is refreshed along with the field assigned two lines above.
		ReaderSettings.setPageMode(prefs.getString("PageMode", ReaderSettings.pageMode));

		ReaderSettings.keepScreenOn = prefs.getInt("keepScreenOn", 1);
		ReaderSettings.canvasMode = prefs.getInt("CanvasMode", 0);

		ReaderSettings.skinId = prefs.getInt("skinid", 2);
		// A stored skin id of 0 is replaced with 2, the same value used when the key is missing.
		// The field is therefore never 0 after loading.
		if(ReaderSettings.skinId==0)ReaderSettings.skinId = 2;
		ReaderSettings.bgLight = prefs.getInt("BGLight", bgLight);
		ReaderSettings.bgLightNight = prefs.getInt("BGLightNight", ReaderSettings.bgLightNight);
		ReaderSettings.setFontSize(prefs.getInt("FontSize", ReaderSettings.fontSizeSetting));
		// Same key-to-field pairing as in saveAll: Light feeds pageTurnMode, dayThemeId feeds
		// animationMode and nightThemeId feeds fontWeight.
		ReaderConfig.pageTurnMode = prefs.getInt("Light", ReaderConfig.pageTurnMode);
		ReaderConfig.animationMode = prefs.getInt("dayThemeId", ReaderConfig.animationMode);
		ReaderConfig.fontWeight = prefs.getInt("nightThemeId", ReaderConfig.fontWeight);

		// These keys default to the field's current value, so a missing key leaves the in-memory
		// setting as it was before loading.
		ReaderSettings.volumeSwitch = prefs.getBoolean("volumeSwitch", ReaderSettings.volumeSwitch);
		ReaderSettings.bookshelfEmpty = prefs.getBoolean("isBookshelfEmpty", ReaderSettings.bookshelfEmpty);
		ReaderSettings.bsShowType = prefs.getInt("bs_show_type", ReaderSettings.bsShowType);
		ReaderSettings.bsSuperRecomText = prefs.getString("bsSuperRecomText", ReaderSettings.bsSuperRecomText);
	}

	/**
	 * 从本地读取历史记录
	 */
	private void loadSearchHistory(){
		// History is stored as one string joined by '§' in the format saveSearchHistory writes.
		// The list is cleared first. Then every piece that is not blank after trimming is added,
		// untrimmed. For example, "abc§ §def" yields "abc" and "def". An empty stored string
		// splits into a single empty piece and leaves the list empty.
		SharedPreferences prefs;
		prefs = getPrefs("LocalSetting");
		String recbnms = prefs.getString("SrchRecBnm", "");
		String[] histSearches = recbnms.split(String.valueOf('§'));
		ReaderSettings.searchHistory.clear();
		for (int i = 0; i < histSearches.length; i++) {
			String recbnm = histSearches[i];
			if (recbnm.trim().length() > 0) {
				ReaderSettings.searchHistory.add(recbnm);
			}
		}
		System.gc();
	}
	/**
	 * Fills the fixed-size ReaderSettings.recentSearches array from the '§'-joined "SrchRec"
	 * value. Blank pieces are skipped and filling stops once the array is full. With an array of
	 * length 3, "a§b§c§d" fills a, b and c and drops d. Slots past the last stored entry are not
	 * cleared and keep their earlier contents.
	 */
	private void loadRecentSearches(){
		SharedPreferences prefs;
		prefs = getPrefs("LocalSetting");
		String recbnms = prefs.getString("SrchRec", "");
		String[] tempRecentSearches = recbnms.split(String.valueOf('§'));
		int index = 0;
		for (int i = 0; i < tempRecentSearches.length && index < ReaderSettings.recentSearches.length; i++) {
			String recentSearchStr = tempRecentSearches[i];
			if (recentSearchStr.trim().length() > 0) {
				ReaderSettings.recentSearches[index++] = recentSearchStr;
			}

		}
		System.gc();
	}

	/**
	 * Prefers the device IMEI with one space removed and marks isImei true. A null or empty IMEI
	 * gives a generated key and marks isImei false. If reading the IMEI throws, a generated key is
	 * returned and isImei is left unchanged.
	 */
	private String resolveDeviceKey(){
		String ret ;
		try{
			ret = getImei();
			if(ret==null||ret.equals("")){
				ReaderSettings.isImei = false;
				ret = generateRandomKey();
			} else {
				ReaderSettings.isImei = true;
			}
		} catch(Exception ex){
			ret = generateRandomKey();
		}

		return ret;
	}

	/**
	 * Concatenates "JS1", the current milliseconds, 100 plus a value below 99, and 100000000 plus
	 * a value below 99999999. With millis 5000, minnum 7 and radomKey 42, the result is
	 * "JS15000107100000042". The added offsets keep the last two parts at three and nine digits
	 * for every random draw except Integer.MIN_VALUE, whose absolute value stays negative.
	 */
	private static String generateRandomKey() {
		String bStr = "JS1";

		long tempKey = System.currentTimeMillis();
		bStr += String.valueOf(tempKey);
		Random generator = new Random();
		int radomKey = Math.abs(generator.nextInt()) % 99999999;
		int minnum = Math.abs(generator.nextInt()) % 99;
		bStr += String.valueOf(100 + minnum);
		bStr += String.valueOf(100000000 + radomKey);


		return bStr;
	}

	/**
	 * 获得设备的imei，并去掉空格
	 *
	 * @return IMEI
	 */
	public static String getImei() {
		// Asks the "phone" system service for the device id and passes it through removeSpaces. A
		// null id stays null, which resolveDeviceKey treats like an empty one. Exceptions from the
		// service call reach the caller, and resolveDeviceKey catches them.
		String imei = null;
		TelephonyManager mTelephonyMgr = (TelephonyManager) GGBookMini.getInstance().getSystemService("phone");
		imei = mTelephonyMgr.getDeviceId();
		return removeSpaces(imei);
	}
	/**
	 * Removes only the first space, by joining the text before and after it. For example, "12 34
	 * 56" becomes "1234 56". Null and space-free strings are returned unchanged.
	 */
	public static String removeSpaces(String str){
		String noSpcaceStr = str;
		if(noSpcaceStr!=null){
			int index = noSpcaceStr.indexOf(" ");
			if(index!=-1){
				String beforeSpace = noSpcaceStr.substring(0, index);
				String afterSpace = noSpcaceStr.substring(index+1);
				noSpcaceStr = beforeSpace;
				noSpcaceStr += afterSpace;
			}
		}

		return noSpcaceStr;
	}

	/**
	 * Reads the MAC address from the "wifi" system service's current connection info.
	 */
	public static String getMacAddress() {
		WifiManager wifi = (WifiManager) GGBookMini.getInstance().getSystemService("wifi");

		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Joins seven fields with '#': a literal 1, "android" plus the OS release, the device model,
	 * the device key, a literal 128, the screen size as width_height, and the channel. The result
	 * is URL-encoded as UTF-8, so each '#' becomes %23. A 480 by 800 display gives "480_800" for
	 * the size field. If encoding throws, the unencoded string is returned.
	 */
	private String buildStatParams(){
		String phoneType = "android" + android.os.Build.VERSION.RELEASE;
		String phoneMode = android.os.Build.MODEL;

		Display display = GGBookMini.getInstance().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		String resolution = width + "_" + height;

		String strParam = 1 + "#" + phoneType + "#" + phoneMode + "#"
		+ ReaderSettings.ka + "#" + 128 + "#" + resolution + "#"
		+ ReaderSettings.channel;
		try {
			strParam = URLEncoder.encode(strParam, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strParam;
	}

	/**
	 * Each name maps to a separate app-private preferences file; this class uses LocalSetting,
	 * UserInfo, KA and UpdateTip.
	 */
	public SharedPreferences getPrefs(String name){
		return GGBookMini.getInstance().getSharedPreferences(
				name, Context.MODE_PRIVATE);
	}

	public void setDayThemeId(int dayThemeId) {
		// Written as an int through putValue. On an empty LocalSetting the defaults are written
		// instead and this value is dropped. The key is the same one saveAll and loadAll pair with
		// ReaderConfig.animationMode.
		putValue("LocalSetting","dayThemeId", 0,dayThemeId, 0,null,null,true);
	}

	public void setNightThemeId(int nightThemeId) {
		putValue("LocalSetting","nightThemeId", 0,nightThemeId, 0,null,null,true);
	}

	public void setMsgIsRead(String id) {
		// A direct commit, bypassing putValue, so the id is stored even when LocalSetting is
		// otherwise empty.
		getPrefs("LocalSetting").edit().putString("msgisread", id).commit();
	}

	public String getMsgIsRead() {
		return getPrefs("LocalSetting").getString("msgisread", "");
	}

	public void setSearchHotWord(String searchHotWord){
		// Appends to the stored string with '#' between entries. Stored "a" plus a new "b" becomes
		// "a#b"; with nothing stored, the new value is stored alone. The other '#' setters in this
		// class repeat this read-append-write pattern on their own keys.
		String timeToSet = searchHotWord;
		String oldtime = getSearchHotWord();
		if(null != oldtime && !oldtime.equals("")){
			timeToSet = oldtime + "#" + searchHotWord;
		}
		putValue("LocalSetting", "search_hot_word",2, 0, 0,timeToSet,null,true);
	}

	public String getSearchHotWord(){
		return getPrefs("LocalSetting").getString("search_hot_word", "");
	}

	public void clearSearchHotWord(){
		// Writes an empty string rather than removing the key. The append setter treats that the
		// same as no value, so the next entry starts a new list.
		putValue("LocalSetting", "search_hot_word",2, 0, 0,"",null,true);
	}

	public void setSearchPosition(String searchPosition){
		String timeToSet = searchPosition;
		String oldtime = getSearchPosition();
		if(null != oldtime && !oldtime.equals("")){
			timeToSet = oldtime + "#" + searchPosition;
		}
		putValue("LocalSetting", "search_position",2, 0, 0,timeToSet,null,true);
	}

	public String getSearchPosition(){
		return getPrefs("LocalSetting").getString("search_position", "");
	}

	public void clearSearchPosition(){
		putValue("LocalSetting", "search_position",2, 0, 0,"",null,true);
	}

	/**
	 * Same '#' append pattern on the error_net key; clearErrorNet resets it.
	 */
	public void setErrorNet(String errorNet){
		String timeToSet = errorNet;
		String oldtime = getErrorNet();
		if(null != oldtime && !oldtime.equals("")){
			timeToSet = oldtime + "#" + errorNet;
		}
		putValue("LocalSetting", "error_net",2, 0, 0,timeToSet,null,true);
	}

	public String getErrorNet(){
		return getPrefs("LocalSetting").getString("error_net", "");
	}

	public void clearErrorNet(){
		putValue("LocalSetting", "error_net",2, 0, 0,"",null,true);
	}

	/**
	 * Same '#' append pattern on the deep key.
	 */
	public void setDeep(String deep){
		String timeToSet = deep;
		String oldTime = getDeep();
		if(null != oldTime && !oldTime.equals("")){
			timeToSet = oldTime + "#" + deep;
		}
		putValue("LocalSetting", "deep",2, 0, 0,timeToSet,null,true);
	}

	public String getDeep(){
		return getPrefs("LocalSetting").getString("deep", "");
	}

	public void clearDeep(){
		putValue("LocalSetting", "deep",2, 0, 0,"",null,true);
	}

	public void setStartLogoBgKey(int key) {
		// The start-logo and art-font key and value setters commit directly. Their values are
		// stored even before LocalSetting has been seeded.
		getPrefs("LocalSetting").edit().putInt("startLogoBGKey", key).commit();
	}

	public void setStartArtFontKey(int key) {
		getPrefs("LocalSetting").edit().putInt("startArtFontKey", key).commit();
	}

	public String getStartLogoBgValue() {
		return getPrefs("LocalSetting").getString("startLogoBGValue", "");
	}

	public void setStartLogoBgValue(String value) {
		getPrefs("LocalSetting").edit().putString("startLogoBGValue", value).commit();
	}

	public void setStartArtFontValue(String value) {
		getPrefs("LocalSetting").edit().putString("startArtFontValue", value).commit();
	}

	public void setStartLogoInfo(long startTime, long endTime,int version, int num) {
		// The start and end times, image version and image count are written in a single commit.
		SharedPreferences.Editor et = getPrefs("LocalSetting").edit();
		et.putLong("startLogoStartTime", startTime)
		.putLong("startLogoEndTime", endTime)
		.putInt("startLogoImgVersion", version)
		.putInt("startLogoImageNum", num);
		et.commit();
	}

	public int getStartLogoImgVersion() {
		// Returns 0 when no start-logo image version has been stored.
		return getPrefs("LocalSetting").getInt("startLogoImgVersion", 0);
	}

	//提示教程
	public void setTeachingIndex(boolean isDisplay) {
		// Each tutorial flag is committed on its own, so setAllTeaching performs four separate
		// commits.
		getPrefs("LocalSetting").edit().putBoolean("teachingIndex", isDisplay).commit();
	}

	public void setTeachingIntroduction(boolean isDisplay) {
		getPrefs("LocalSetting").edit().putBoolean("teachingIntroduction", isDisplay).commit();
	}

	public void setTeachingReading(boolean isDisplay) {
		getPrefs("LocalSetting").edit().putBoolean("teachingReading", isDisplay).commit();
	}

	public void setTeachingReadingMenu(boolean isDisplay) {
		getPrefs("LocalSetting").edit().putBoolean("teachingReadingMenu", isDisplay).commit();
	}

	public void setAllTeaching(boolean isDisplay) {
		// Gives all four tutorial flags the same value; init calls this with true on a first run.
		setTeachingIndex(isDisplay);
		setTeachingIntroduction(isDisplay);
		setTeachingReading(isDisplay);
		setTeachingReadingMenu(isDisplay);

	}

	public boolean isQqLogin() {
		// Login flags live in the UserInfo file, not LocalSetting, so putValue's seeding never
		// touches them.
		return getPrefs("UserInfo").getBoolean("qqlogin", false);
	}

	public void setQqLogin(Boolean qqlogin) {
		// The Boolean argument is unboxed for putBoolean, so passing null throws a
		// NullPointerException.
		getPrefs("UserInfo").edit().putBoolean("qqlogin", qqlogin).commit();
	}

	public boolean isPhoneLogin() {
		return getPrefs("UserInfo").getBoolean("phoneLogin", false);
	}

	public void setPhoneLogin(Boolean isPhoneLogin) {
		getPrefs("UserInfo").edit().putBoolean("phoneLogin", isPhoneLogin).commit();
	}

	public void setQqOpenId(String qqOpenId) {
		getPrefs("UserInfo").edit().putString("qqOpenid", qqOpenId).commit();
	}

	public void setLoginUrl(String url) {
		getPrefs("UserInfo").edit().putString("loginUrl", url).commit();
	}

	public void setCheckForUpdate(boolean checkforupdate) {
		// init stores false here on a fresh install when no migration happened, and the getter
		// also defaults to false.
		getPrefs("LocalSetting").edit().putBoolean("checkforupdate", checkforupdate).commit();
	}

	public boolean isCheckForUpdate() {
		return getPrefs("LocalSetting").getBoolean("checkforupdate", false);
	}

	public void setUsedSearch(int usedSearch) {
		// The int counters below share one pattern: the setter writes through putValue with type
		// 0, and the getter reads back with a default of 0 unless a different default is shown.
		putValue("LocalSetting", "usedSearch",0, usedSearch, 0,null,null,true);
	}
	public int getUsedSearch(){
		return getPrefs("LocalSetting").getInt("usedSearch", 0);
	}
	public void setInSearchPage(int inSearchPage) {
		putValue("LocalSetting", "inSearchPage",0, inSearchPage, 0,null,null,true);
	}
	public int getInSearchPage(){
		return getPrefs("LocalSetting").getInt("inSearchPage", 0);
	}

	public void setSearchBookIntoIntro(int searchBookIntoIntro) {
		putValue("LocalSetting", "searchbookIntoIntro",0, searchBookIntoIntro, 0,null,null,true);
	}
	public void setSearchResultToIntro(int searchResultToIntro) {
		putValue("LocalSetting", "search_search_result_to_intro",0, searchResultToIntro, 0,null,null,true);
	}
	public int getSearchResultToIntro(){
		return getPrefs("LocalSetting").getInt("search_search_result_to_intro", 0);
	}

	public void setSearchResultToReadPage(int searchResultToReadPage) {
		putValue("LocalSetting", "search_search_result_to_read_page",0, searchResultToReadPage, 0,null,null,true);
	}
	public int getSearchResultToReadPage(){
		return getPrefs("LocalSetting").getInt("search_search_result_to_read_page", 0);
	}

	public void setSearchSearchButton(int searchSearchButton) {
		putValue("LocalSetting", "search_search_button",0, searchSearchButton, 0,null,null,true);
	}
	public int getSearchSearchButton(){
		return getPrefs("LocalSetting").getInt("search_search_button", 0);
	}

	/**
	 * 保存搜索历史记录及更新时间
	 */
	public void saveSearchHistory(String updateTime) {
		// Joins the history entries with '§' and no trailing separator; for example, ["a", "b"]
		// becomes "a§b" and an empty list becomes "". An entry that contains '§' would come back
		// split by loadSearchHistory. Each element is cast to String. The history and the update
		// time are committed together.
		SharedPreferences prefs = getPrefs("LocalSetting");
		StringBuffer buffer = new StringBuffer();
		int size = ReaderSettings.searchHistory.size();
		for (int i = 0; i < size; i++) {
			buffer.append((String) ReaderSettings.searchHistory.get(i));
			if (i != size - 1) {
				buffer.append('§');
			}
		}
		prefs.edit().putString("SrchRecBnm", buffer.toString()).putString("srchutime", updateTime).commit();
	}


	//排行
	public void setRankHot(int rankHot) {
		// The rank counters are plain ints in LocalSetting and are unrelated to the JSON stored
		// under rankTab.
		putValue("LocalSetting", "rankHot",0, rankHot, 0,null,null,true);
	}
	public int getRankHot(){
		return getPrefs("LocalSetting").getInt("rankHot", 0);
	}

	public void setRankNew(int rankNew) {
		putValue("LocalSetting", "rankNew",0, rankNew, 0,null,null,true);
	}
	public int getRankNew(){
		return getPrefs("LocalSetting").getInt("rankNew", 0);
	}

	public void setRankGirl(int rankGirl) {
		putValue("LocalSetting", "rankGirl",0, rankGirl, 0,null,null,true);
	}
	public int getRankGirl(){
		return getPrefs("LocalSetting").getInt("rankGirl", 0);
	}

	public void setRankBoy(int rankBoy) {
		putValue("LocalSetting", "rankBoy",0, rankBoy, 0,null,null,true);
	}
	public int getRankBoy(){
		return getPrefs("LocalSetting").getInt("rankBoy", 0);
	}

	public void setRankTab(String rankTab) {
		// Stores the raw JSON text that getRankTabs parses. It goes through putValue, so it is not
		// written while LocalSetting is empty.
		putValue("LocalSetting", "rankTab", 2, 0, 0, rankTab, null, true);
	}

	/**
	 * 读取排行标签，读取失败或为空时返回默认标签
	 */
	public List getRankTabs() {
		// Expects a JSON array of objects, each with a string "title" and an int "pty", and turns
		// each object into a RankTab in array order.
		String rankTabJson = getPrefs("LocalSetting").getString("rankTab", "");
		List list = new ArrayList();
		try {
			JSONArray array = new JSONArray(rankTabJson);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String title = object.getString("title");
				int pty = object.getInt("pty");
				list.add(new RankTab(title, pty));
			}
		} catch (JSONException e) {
			// Any parse failure, including one element without a field, discards the tabs already
			// read and returns the four default tabs with pty 1 to 4.
			e.printStackTrace();
			list.clear();
			list.add(new RankTab("最新", 1));
			list.add(new RankTab("最热", 2));
			list.add(new RankTab("男生", 3));
			list.add(new RankTab("女生", 4));
			return list;
		}
		// An empty stored string already fails in the JSONArray constructor and is handled above.
		// This branch therefore applies to a valid but empty array such as "[]", which also gets
		// the four defaults.
		if (rankTabJson.equals("") || list.size() == 0) {
			list.clear();
			list.add(new RankTab("最新", 1));
			list.add(new RankTab("最热", 2));
			list.add(new RankTab("男生", 3));
			list.add(new RankTab("女生", 4));
		}
		return list;
	}

	public void setLocalRead(int localRead) {
		putValue("LocalSetting", "localRead",0, localRead, 0,null,null,true);
	}
	public int getLocalRead(){
		return getPrefs("LocalSetting").getInt("localRead", 0);
	}

	public void setCancelAutoBuy(int cancelAutoBuy) {
		putValue("LocalSetting", "cancelAutoBuy",0, cancelAutoBuy, 0,null,null,true);
	}
	public int getCancelAutoBuy(){
		return getPrefs("LocalSetting").getInt("cancelAutoBuy", 0);
	}

	public void setAddBookMark(int addBookMark) {
		putValue("LocalSetting", "addBookMark",0, addBookMark, 0,null,null,true);
	}
	public int getAddBookMark(){
		return getPrefs("LocalSetting").getInt("addBookMark", 0);
	}

	public void setRecomAd(int recomAD) {
		putValue("LocalSetting", "recomAD",0, recomAD, 0,null,null,true);
	}
	public int getRecomAd(){
		return getPrefs("LocalSetting").getInt("recomAD", 0);
	}

	public void setActivityAd(int activityAD) {
		putValue("LocalSetting", "activityAD",0, activityAD, 0,null,null,true);
	}

	public int getActivityAd(){
		return getPrefs("LocalSetting").getInt("activityAD", 0);
	}

	public void setNetType(int netType){
		// nettype and exittype are plain int writes through putValue; no getter for them is
		// offered here.
		putValue("LocalSetting", "nettype", 0,netType, 0, null,null,true);
	}

	public void setExitType(int exitType){
		putValue("LocalSetting", "exittype", 0,exitType, 0, null,null,true);
	}

	//时间相关
	public void setTimeSearchFinish(String time){
		// Same '#' append pattern; the key is spelled "time_search_finsh", and the getter and
		// clear method must use exactly that spelling.
		String timeToSet = time;
		String oldtime = getTimeSearchFinish();
		if(null != oldtime && !oldtime.equals("")){
			timeToSet = oldtime + "#" + time;
		}
		putValue("LocalSetting", "time_search_finsh",2, 0, 0,timeToSet,null,true);
	}

	public String getTimeSearchFinish(){
		return getPrefs("LocalSetting").getString("time_search_finsh", "");
	}

	public void clearTimeSearchFinish(){
		putValue("LocalSetting", "time_search_finsh",2, 0, 0,"",null,true);
	}

	//充值时间
	public void setTimeEpay(String time){
		// Same '#' append pattern on time_epay.
		String timeToSet = time;
		String oldtime = getTimeEpay();
		if(null != oldtime && !oldtime.equals("")){
			timeToSet = oldtime + "#" + time;
		}
		putValue("LocalSetting", "time_epay",2, 0, 0,timeToSet,null,true);
	}

	public String getTimeEpay(){
		return getPrefs("LocalSetting").getString("time_epay", "");
	}

	public void clearTimeEpay(){
		putValue("LocalSetting", "time_epay",2, 0, 0,"",null,true);
	}

	//充值记录
	public void setTimeChargeList(String time){
		// Same '#' append pattern on time_charge_list.
		String timeToSet = time;
		String oldtime = getTimeChargeList();
		if(null != oldtime && !oldtime.equals("")){
			timeToSet = oldtime + "#" + time;
		}
		putValue("LocalSetting", "time_charge_list",2, 0, 0,timeToSet,null,true);
	}

	public String getTimeChargeList(){
		return getPrefs("LocalSetting").getString("time_charge_list", "");
	}

	public void clearTimeChargeList(){
		putValue("LocalSetting", "time_charge_list",2, 0, 0,"",null,true);
	}

	//消费记录
	public void setTimeConsumeList(String time){
		// Same '#' append pattern on time_consume_list.
		String timeToSet = time;
		String oldtime = getTimeConsumeList();
		if(null != oldtime && !oldtime.equals("")){
			timeToSet = oldtime + "#" + time;
		}
		putValue("LocalSetting", "time_consume_list",2, 0, 0,timeToSet,null,true);
	}

	public String getTimeConsumeList(){
		return getPrefs("LocalSetting").getString("time_consume_list", "");
	}

	public void clearTimeConsumeList(){
		putValue("LocalSetting", "time_consume_list",2, 0, 0,"",null,true);
	}


	public String getTimeReg(){
		// For time_reg, time_login, time_scan_file, time_topic_load, time_dir_and_mark and
		// time_dir, only a getter and a clear method are offered here. Each getter returns "" when
		// nothing is stored.
		return getPrefs("LocalSetting").getString("time_reg", "");
	}

	public void clearTimeReg(){
		putValue("LocalSetting", "time_reg",2, 0, 0,"",null,true);
	}

	public String getTimeLogin(){
		return getPrefs("LocalSetting").getString("time_login", "");
	}

	public void clearTimeLogin(){
		putValue("LocalSetting", "time_login",2, 0, 0,"",null,true);
	}

	public String getTimeScanFile(){
		return getPrefs("LocalSetting").getString("time_scan_file", "");
	}
	public void clearTimeScanFile(){
		putValue("LocalSetting", "time_scan_file",2, 0, 0,"",null,true);
	}

	public void setTimeCategoryListLoad(String time){
		// Same '#' append pattern on time_category_list_load.
		String timeToSet = time;
		String oldtime = getTimeCategoryListLoad();
		if(null != oldtime && !oldtime.equals("")){
			timeToSet = oldtime + "#" + time;
		}
		putValue("LocalSetting", "time_category_list_load",2, 0, 0,timeToSet,null,true);
	}

	public String getTimeCategoryListLoad(){
		return getPrefs("LocalSetting").getString("time_category_list_load", "");
	}

	public void clearTimeCategoryListLoad(){
		putValue("LocalSetting", "time_category_list_load",2, 0, 0,"",null,true);
	}

	public void setTimeTopicItemListLoad(String time){
		String timeToSet = time;
		String oldtime = getTimeTopicItemListLoad();
		if(null != oldtime && !oldtime.equals("")){
			timeToSet = oldtime + "#" + time;
		}
		putValue("LocalSetting", "time_topic_item_list_load",2, 0, 0,timeToSet,null,true);
	}

	public String getTimeTopicItemListLoad(){
		return getPrefs("LocalSetting").getString("time_topic_item_list_load", "");
	}

	public void clearTimeTopicItemListLoad(){
		putValue("LocalSetting", "time_topic_item_list_load",2, 0, 0,"",null,true);
	}

	public void setTimeAccountLoad(String time){
		String timeToSet = time;
		String oldtime = getTimeAccountLoad();
		if(null != oldtime && !oldtime.equals("")){
			timeToSet = oldtime + "#" + time;
		}
		putValue("LocalSetting", "time_account_load",2, 0, 0,timeToSet,null,true);
	}

	public String getTimeAccountLoad(){
		return getPrefs("LocalSetting").getString("time_account_load", "");
	}

	public void clearTimeAccountLoad(){
		putValue("LocalSetting", "time_account_load",2, 0, 0,"",null,true);
	}

	public String getTimeTopicLoad(){
		return getPrefs("LocalSetting").getString("time_topic_load", "");
	}

	public void clearTimeTopicLoad(){
		putValue("LocalSetting", "time_topic_load",2, 0, 0,"",null,true);
	}

	public void setTimeCategoryLoad(String time){
		String timeToSet = time;
		String oldtime = getTimeCategoryLoad();
		if(null != oldtime && !oldtime.equals("")){
			timeToSet = oldtime + "#" + time;
		}
		putValue("LocalSetting", "time_category_load",2, 0, 0,timeToSet,null,true);
	}

	public String getTimeCategoryLoad(){
		return getPrefs("LocalSetting").getString("time_category_load", "");
	}

	public void clearTimeCategoryLoad(){
		putValue("LocalSetting", "time_category_load",2, 0, 0,"",null,true);
	}

	public void setTimeSuperRecom(String time){
		String timeToSet = time;
		String oldtime = getTimeSuperRecom();
		if(null != oldtime && !oldtime.equals("")){
			timeToSet = oldtime + "#" + time;
		}
		putValue("LocalSetting", "time_super_recom",2, 0, 0,timeToSet,null,true);
	}

	public String getTimeSuperRecom(){
		return getPrefs("LocalSetting").getString("time_super_recom", "");
	}

	public void clearTimeSuperRecom(){
		putValue("LocalSetting", "time_super_recom",2, 0, 0,"",null,true);
	}

	//排行
	public void setTimeRankLoad(String time){
		// Same '#' append pattern on time_rank_load. Like the other appended values, it grows
		// until the matching clear method resets it.
		String timeToSet = time;
		String oldtime = getTimeRankLoad();
		if(null != oldtime && !oldtime.equals("")){
			timeToSet = oldtime + "#" + time;
		}
		putValue("LocalSetting", "time_rank_load",2, 0, 0, timeToSet,null,true);
	}

	public String getTimeRankLoad(){
		return getPrefs("LocalSetting").getString("time_rank_load", "");
	}

	public void clearTimeRankLoad(){
		putValue("LocalSetting", "time_rank_load",2, 0, 0, "",null,true);
	}

	//推荐
	public void setTimeRecomLoad(String time){
		String timeToSet = time;
		String oldtime = getTimeRecomLoad();
		if(null != oldtime && !oldtime.equals("")){
			timeToSet = oldtime + "#" + time;
		}
		putValue("LocalSetting", "time_recom_load",2, 0, 0,timeToSet,null,true);
	}

	public String getTimeRecomLoad(){
		return getPrefs("LocalSetting").getString("time_recom_load", "");
	}

	public void clearTimeRecomLoad(){
		putValue("LocalSetting", "time_recom_load",2, 0, 0,"",null,true);
	}

	public void setTimeComments(String time){
		String timeToSet = time;
		String oldtime = getTimeComments();
		if(null != oldtime && !oldtime.equals("")){
			timeToSet = oldtime + "#" + time;
		}
		putValue("LocalSetting", "time_comments",2, 0, 0, timeToSet,null,true);
	}

	public String getTimeComments(){
		return getPrefs("LocalSetting").getString("time_comments", "");
	}

	public void clearTimeComments(){
		putValue("LocalSetting", "time_comments",2, 0, 0, "",null,true);
	}

	public String getTimeDirAndMark(){
		return getPrefs("LocalSetting").getString("time_dir_and_mark", "");
	}

	public void clearTimeDirAndMark(){
		putValue("LocalSetting", "time_dir_and_mark",2, 0, 0, "",null,true);
	}

	public String getTimeDir(){
		return getPrefs("LocalSetting").getString("time_dir", "");
	}

	public void clearTimeDir(){
		putValue("LocalSetting", "time_dir",2, 0, 0, "",null,true);
	}

	//购买时间
	public void setTimeIntroBuy(String time){
		// Same '#' append pattern on time_intro_buy.
		String timeToSet = time;
		String oldtime = getTimeIntroBuy();
		if(null != oldtime && !oldtime.equals("")){
			timeToSet = oldtime + "#" + time;
		}
		putValue("LocalSetting", "time_intro_buy",2, 0, 0,timeToSet,null,true);
	}

	public String getTimeIntroBuy(){
		return getPrefs("LocalSetting").getString("time_intro_buy", "");
	}

	public void clearTimeIntroBuy(){
		putValue("LocalSetting", "time_intro_buy",2, 0, 0,"",null,true);
	}
	public void setTimeOpenReadPage(String time){
		String timeToSet = time;
		String oldtime = getTimeOpenReadPage();
		if(null != oldtime && !oldtime.equals("")){
			timeToSet = oldtime + "#" + time;
		}
		putValue("LocalSetting", "time_open_read_page",2, 0, 0,timeToSet,null,true);
	}

	public String getTimeOpenReadPage(){
		return getPrefs("LocalSetting").getString("time_open_read_page", "");
	}

	public void clearTimeOpenReadPage(){
		putValue("LocalSetting", "time_open_read_page",2, 0, 0,"",null,true);
	}

	public void setAddShortcut(boolean addshortcut) {
		// The shortcut and volume flags commit directly; volumeSwitch is also written by saveAll
		// from ReaderSettings.volumeSwitch.
		getPrefs("LocalSetting").edit().putBoolean("addshortcut", addshortcut).commit();
	}

	public void setVolumeSwitch(boolean volumeSwitch) {
		getPrefs("LocalSetting").edit().putBoolean("volumeSwitch", volumeSwitch).commit();
	}

	public void setGetImgInWifi(int getImgInWifi) {
		putValue("LocalSetting", "GetImgInWifi",0, getImgInWifi, 1,null,null,true);
	}


	public void setNetError(String errorReason){
		// Appends error reasons to the neterror key with '#', in the same way as the other append
		// setters.
		String timeToSet = errorReason;
		String oldtime = getNetError();
		if(null != oldtime && !oldtime.equals("")){
			timeToSet = oldtime + "#" + errorReason;
		}
		putValue("LocalSetting", "neterror", 2, 0, 0,timeToSet,null,true);
	}
	public String getNetError() {
		return getPrefs("LocalSetting").getString("neterror", "");
	}

	public void setSkinId(int skinId) {
		// Only stores the value. ReaderSettings.skinId and the other mirrored fields are not
		// changed by these setters, so the in-memory value must be set separately to take effect
		// before the next load.
		putValue("LocalSetting", "skinid", 0, skinId, 0, null,null,true);
	}

	public void setBgLight(int bgLight) {
		putValue("LocalSetting", "BGLight", 0, bgLight, 0,null,null,true);
	}

	public void setBgLightNight(int bgLightNight) {
		putValue("LocalSetting", "BGLightNight", 0, bgLightNight, 0,null,null,true);
	}

	public void setFontSize(int fontSize) {
		putValue("LocalSetting", "FontSize", 0, fontSize, 0,null,null,true);
	}

	public void setLight(int light) {
		putValue("LocalSetting", "Light", 0, light, 0,null,null,true);
	}

	public void setMods(int mods) {
		// mods is committed directly and is not read back by loadAll.
		getPrefs("LocalSetting").edit().putInt("mods", mods).commit();
	}

	public void setCanvasMode(int canvasMode) {
		putValue("LocalSetting", "CanvasMode", 0, canvasMode, 0,null,null,true);
	}

	public void setBsSyn(int num) {
		// The bs_, ip_ and bc_ counters follow the int counter pattern, with 0 as the default.
		putValue("LocalSetting", "bs_syn", 0, num, 0, null,null,true);
	}

	public int getBsSyn() {
		return getPrefs("LocalSetting").getInt("bs_syn", 0);
	}

	public void setBsLogin(int num) {
		putValue("LocalSetting", "bs_login", 0, num, 0, null,null,true);
	}

	public int getBsLogin() {
		return getPrefs("LocalSetting").getInt("bs_login", 0);
	}

	public void setBsCheckUpdate(int num) {
		putValue("LocalSetting", "bs_check_update", 0, num, 0, null,null,true);
	}

	public int getBsCheckUpdate() {
		return getPrefs("LocalSetting").getInt("bs_check_update", 0);
	}

	public void setBsHelp(int num) {
		putValue("LocalSetting", "bs_help", 0, num, 0, null,null,true);
	}

	public int getBsHelp() {
		return getPrefs("LocalSetting").getInt("bs_help", 0);
	}

	public void setBsQuit(int num) {
		putValue("LocalSetting", "bs_quit", 0, num, 0, null,null,true);
	}

	public int getBsQuit() {
		return getPrefs("LocalSetting").getInt("bs_quit", 0);
	}

	public void setBsImport(int num) {
		putValue("LocalSetting", "bs_import", 0, num, 0, null,null,true);
	}

	public int getBsImport() {
		return getPrefs("LocalSetting").getInt("bs_import", 0);
	}

	public void setBsBookCount(int num) {
		putValue("LocalSetting", "bs_book_Count", 0, num, 0, null,null,true);
	}

	public int getBsBookCount() {
		return getPrefs("LocalSetting").getInt("bs_book_Count", 0);
	}

	public String getImportCount() {
		// import_count has only a string getter and a clear method here; clearing writes ""
		// through putValue.
		return getPrefs("LocalSetting").getString("import_count", "");
	}

	public void clearImportCount() {
		putValue("LocalSetting", "import_count", 2, 0, 0, "",null,true);
	}

	public void setIpAllScan(int num) {
		putValue("LocalSetting", "ip_all_scan", 0, num, 0, null,null,true);
	}

	public int getIpAllScan() {
		return getPrefs("LocalSetting").getInt("ip_all_scan", 0);
	}

	public void setIpImportManual(int num) {
		putValue("LocalSetting", "ip_import_manual", 0, num, 0, null,null,true);
	}

	public int getIpImportManual() {
		return getPrefs("LocalSetting").getInt("ip_import_manual", 0);
	}

	public void setBsBc(int num) {
		putValue("LocalSetting", "bs_BC", 0, num, 0, null,null,true);
	}

	public int getBsBc() {
		return getPrefs("LocalSetting").getInt("bs_BC", 0);
	}

	public void setBcHelp(int num) {
		putValue("LocalSetting", "bc_help", 0, num, 0, null,null,true);
	}

	public int getBcHelp() {
		return getPrefs("LocalSetting").getInt("bc_help", 0);
	}

	public void setBcQuit(int num) {
		putValue("LocalSetting", "bc_quit", 0, num, 0, null,null,true);
	}

	public int getBcQuit() {
		return getPrefs("LocalSetting").getInt("bc_quit", 0);
	}

	public void setBcBs(int num) {
		putValue("LocalSetting", "bc_BS", 0, num, 0, null,null,true);
	}

	public int getBcBs() {
		return getPrefs("LocalSetting").getInt("bc_BS", 0);
	}

	public void setBcSearch(int num) {
		putValue("LocalSetting", "bc_search", 0, num, 0, null,null,true);
	}

	public int getBcSearch() {
		return getPrefs("LocalSetting").getInt("bc_search", 0);
	}

	public void setBcRecom(int num) {
		putValue("LocalSetting", "bc_recom", 0, num, 0, null,null,true);
	}

	public int getBcRecom() {
		return getPrefs("LocalSetting").getInt("bc_recom", 0);
	}

	public void setBcRank(int num) {
		putValue("LocalSetting", "bc_rank", 0, num, 0, null,null,true);
	}

	public int getBcRank() {
		return getPrefs("LocalSetting").getInt("bc_rank", 0);
	}

	public void setBcCategory(int num) {
		putValue("LocalSetting", "bc_category", 0, num, 0, null,null,true);
	}

	public int getBcCategory() {
		return getPrefs("LocalSetting").getInt("bc_category", 0);
	}

	public void setBcProject(int num) {
		putValue("LocalSetting", "bc_project", 0, num, 0, null,null,true);
	}

	public int getBcProject() {
		return getPrefs("LocalSetting").getInt("bc_project", 0);
	}

	public void setBcAccount(int num) {
		putValue("LocalSetting", "bc_account", 0, num, 0, null,null,true);
	}

	public int getBcAccount() {
		return getPrefs("LocalSetting").getInt("bc_account", 0);
	}

	public void setIntroRead(int num) {
		putValue("LocalSetting", "intro_read", 0, num, 0, null,null,true);
	}

	public int getIntroRead() {
		return getPrefs("LocalSetting").getInt("intro_read", 0);
	}

	public void setIntroAddToBs(int num) {
		putValue("LocalSetting", "intro_add_to_bs", 0, num, 0, null,null,true);
	}

	public int getIntroAddToBs() {
		return getPrefs("LocalSetting").getInt("intro_add_to_bs", 0);
	}

	public void setIntroBuy(int num) {
		putValue("LocalSetting", "intro_buy", 0, num, 0, null,null,true);
	}

	public int getIntroBuy() {
		return getPrefs("LocalSetting").getInt("intro_buy", 0);
	}

	public void setIntroRecom(int num) {
		putValue("LocalSetting", "intro_recom", 0, num, 0, null,null,true);
	}

	public int getIntroRecom() {
		return getPrefs("LocalSetting").getInt("intro_recom", 0);
	}

	public void setReadPageGoToBs(int num) {
		putValue("LocalSetting", "read_page_go_to_bs", 0, num, 0, null,null,true);
	}

	public int getReadPageGoToBs() {
		return getPrefs("LocalSetting").getInt("read_page_go_to_bs", 0);
	}

	public void setReadPageDir(int num) {
		putValue("LocalSetting", "read_page_dir", 0, num, 0, null,null,true);
	}

	public int getReadPageDir() {
		return getPrefs("LocalSetting").getInt("read_page_dir", 0);
	}

	public void setReadPageFont(int num) {
		putValue("LocalSetting", "read_page_font", 0, num, 0, null,null,true);
	}

	public int getReadPageFont() {
		return getPrefs("LocalSetting").getInt("read_page_font", 0);
	}

	public void setReadPageLight(int num) {
		putValue("LocalSetting", "read_page_light", 0, num, 0, null,null,true);
	}

	public int getReadPageLight() {
		return getPrefs("LocalSetting").getInt("read_page_light", 0);
	}

	public void setReadPageDayNightMode(int num) {
		putValue("LocalSetting", "read_page_day_night_mode", 0, num, 0, null,null,true);
	}

	public int getReadPageDayNightMode() {
		return getPrefs("LocalSetting").getInt("read_page_day_night_mode", 0);
	}

	public void setReadPageSetting(int num) {
		putValue("LocalSetting", "read_page_setting", 0, num, 0, null,null,true);
	}

	public int getReadPageSetting() {
		return getPrefs("LocalSetting").getInt("read_page_setting", 0);
	}

	public void setReadPageUseVolume(int num) {
		putValue("LocalSetting", "read_page_use_volume", 0, num, 0, null,null,true);
	}

	public int getReadPageUseVolume() {
		return getPrefs("LocalSetting").getInt("read_page_use_volume", 0);
	}

	public void setReadPageCheckMode(int num) {
		putValue("LocalSetting", "read_page_check_mode", 0, num, 0, null,null,true);
	}

	public int getReadPageCheckMode() {
		return getPrefs("LocalSetting").getInt("read_page_check_mode", 0);
	}

	public void setReadPageAddMark(int num) {
		putValue("LocalSetting", "read_page_add_mark", 0, num, 0, null,null,true);
	}

	public int getReadPageAddMark() {
		return getPrefs("LocalSetting").getInt("read_page_add_mark", 0);
	}

	public void setAccountBindPhone(int num) {
		putValue("LocalSetting", "account_bind_phone", 0, num, 0, null,null,true);
	}

	public int getAccountBindPhone() {
		return getPrefs("LocalSetting").getInt("account_bind_phone", 0);
	}

	public void setAccountAccountPw(int num) {
		putValue("LocalSetting", "account_account_pw", 0, num, 0, null,null,true);
	}

	public int getAccountAccountPw() {
		return getPrefs("LocalSetting").getInt("account_account_pw", 0);
	}

	public void setAccountBindQq(int num) {
		putValue("LocalSetting", "account_bind_qq", 0, num, 0, null,null,true);
	}

	public int getAccountBindQq() {
		return getPrefs("LocalSetting").getInt("account_bind_qq", 0);
	}

	public void setAccountLogout(int num) {
		putValue("LocalSetting", "account_logout", 0, num, 0, null,null,true);
	}

	public int getAccountLogout() {
		return getPrefs("LocalSetting").getInt("account_logout", 0);
	}

	public void setAccountCancelRenew(int num) {
		putValue("LocalSetting", "account_cancel_renew", 0, num, 0, null,null,true);
	}

	public int getAccountCancelRenew() {
		return getPrefs("LocalSetting").getInt("account_cancel_renew", 0);
	}

	public void setAccountChargeList(int num) {
		putValue("LocalSetting", "account_charge_list", 0, num, 0, null,null,true);
	}

	public int getAccountChargeList() {
		return getPrefs("LocalSetting").getInt("account_charge_list", 0);
	}

	public void setAccountConsumeList(int num) {
		putValue("LocalSetting", "account_consume_list", 0, num, 0, null,null,true);
	}

	public int getAccountConsumeList() {
		return getPrefs("LocalSetting").getInt("account_consume_list", 0);
	}

	public void setLoginPwShow(int num) {
		putValue("LocalSetting", "login_pw_show", 0, num, 0, null,null,true);
	}

	public int getLoginPwShow() {
		return getPrefs("LocalSetting").getInt("login_pw_show", 0);
	}

	public void setLoginPwNotShow(int num) {
		putValue("LocalSetting", "login_pw_not_show", 0, num, 0, null,null,true);
	}

	public int getLoginPwNotShow() {
		// Unlike most counters, login_pw_not_show defaults to 1 when unset. The same holds for
		// setting_bg_light_three_min, setting_read_bg1, setting_read_bg6, setting_page_3d and
		// setting_off_volume.
		return getPrefs("LocalSetting").getInt("login_pw_not_show", 1);
	}

	public void setSettingBgLightOneMin(int num) {
		putValue("LocalSetting", "setting_bg_light_one_min", 0, num, 0, null,null,true);
	}

	public int getSettingBgLightOneMin() {
		return getPrefs("LocalSetting").getInt("setting_bg_light_one_min", 0);
	}

	public void setSettingBgLightThreeMin(int num) {
		putValue("LocalSetting", "setting_bg_light_three_min", 0, num, 0, null,null,true);
	}

	public int getSettingBgLightThreeMin() {
		return getPrefs("LocalSetting").getInt("setting_bg_light_three_min", 1);
	}

	public void setSettingBgLightFiveMin(int num) {
		putValue("LocalSetting", "setting_bg_light_five_min", 0, num, 0, null,null,true);
	}

	public int getSettingBgLightFiveMin() {
		return getPrefs("LocalSetting").getInt("setting_bg_light_five_min", 0);
	}

	public void setSettingBgLightForever(int num) {
		putValue("LocalSetting", "setting_bg_light_forever", 0, num, 0, null,null,true);
	}

	public int getSettingBgLightForever() {
		return getPrefs("LocalSetting").getInt("setting_bg_light_forever", 0);
	}

	public void setSettingReadBg1(int num) {
		putValue("LocalSetting", "setting_read_bg1", 0, num, 0, null,null,true);
	}

	public int getSettingReadBg1() {
		return getPrefs("LocalSetting").getInt("setting_read_bg1", 1);
	}

	public void setSettingReadBg2(int num) {
		putValue("LocalSetting", "setting_read_bg2", 0, num, 0, null,null,true);
	}

	public int getSettingReadBg2() {
		return getPrefs("LocalSetting").getInt("setting_read_bg2", 0);
	}

	public void setSettingReadBg3(int num) {
		putValue("LocalSetting", "setting_read_bg3", 0, num, 0, null,null,true);
	}

	public int getSettingReadBg3() {
		return getPrefs("LocalSetting").getInt("setting_read_bg3", 0);
	}

	public void setSettingReadBg4(int num) {
		putValue("LocalSetting", "setting_read_bg4", 0, num, 0, null,null,true);
	}

	public int getSettingReadBg4() {
		return getPrefs("LocalSetting").getInt("setting_read_bg4", 0);
	}

	public void setSettingReadBg5(int num) {
		putValue("LocalSetting", "setting_read_bg5", 0, num, 0, null,null,true);
	}

	public int getSettingReadBg5() {
		return getPrefs("LocalSetting").getInt("setting_read_bg5", 0);
	}

	public void setSettingReadBg6(int num) {
		putValue("LocalSetting", "setting_read_bg6", 0, num, 0, null,null,true);
	}

	public int getSettingReadBg6() {
		return getPrefs("LocalSetting").getInt("setting_read_bg6", 1);
	}

	public void setSettingReadBg7(int num) {
		putValue("LocalSetting", "setting_read_bg7", 0, num, 0, null,null,true);
	}

	public int getSettingReadBg7() {
		return getPrefs("LocalSetting").getInt("setting_read_bg7", 0);
	}

	public void setSettingReadBg8(int num) {
		putValue("LocalSetting", "setting_read_bg8", 0, num, 0, null,null,true);
	}

	public int getSettingReadBg8() {
		return getPrefs("LocalSetting").getInt("setting_read_bg8", 0);
	}

	public void setSettingPageHorizontal(int num) {
		putValue("LocalSetting", "setting_page_horizontal", 0, num, 0, null,null,true);
	}

	public int getSettingPageHorizontal() {
		return getPrefs("LocalSetting").getInt("setting_page_horizontal", 0);
	}

	public void setSettingPageVertical(int num) {
		putValue("LocalSetting", "setting_page_vertical", 0, num, 0, null,null,true);
	}

	public int getSettingPageVertical() {
		return getPrefs("LocalSetting").getInt("setting_page_vertical", 0);
	}

	public void setSettingPage3d(int num) {
		putValue("LocalSetting", "setting_page_3d", 0, num, 0, null,null,true);
	}

	public int getSettingPage3d() {
		return getPrefs("LocalSetting").getInt("setting_page_3d", 1);
	}

	public void setSettingOffVolume(int num) {
		putValue("LocalSetting", "setting_off_volume", 0, num, 0, null,null,true);
	}

	public int getSettingOffVolume() {
		return getPrefs("LocalSetting").getInt("setting_off_volume", 1);
	}

	public void setSettingOnVolume(int num) {
		putValue("LocalSetting", "setting_on_volume", 0, num, 0, null,null,true);
	}

	public int getSettingOnVolume() {
		return getPrefs("LocalSetting").getInt("setting_on_volume", 0);
	}

	public void setSettingAllDownImg(int num) {
		putValue("LocalSetting", "setting_all_down_img", 0, num, 0, null,null,true);
	}

	public int getSettingAllDownImg() {
		return getPrefs("LocalSetting").getInt("setting_all_down_img", 0);
	}

	public void setSettingWifiDownImg(int num) {
		putValue("LocalSetting", "setting_wifi_down_img", 0, num, 0, null,null,true);
	}

	public int getSettingWifiDownImg() {
		return getPrefs("LocalSetting").getInt("setting_wifi_down_img", 0);
	}

	public void setBsShowType(int num) {
		putValue("LocalSetting", "bs_show_type", 0, num, 0, null,null,true);
	}

	public String getUpdateTime() {
		// Kept in the separate UpdateTip file, so LocalSetting seeding in putValue and first-run
		// detection in init never affect it.
		return getPrefs("UpdateTip").getString("UpdateTime", "");
	}

	public void setUpdateTime(String time) {
		getPrefs("UpdateTip").edit().putString("UpdateTime", time).commit();
	}

	public void setSearchKeyword(String searchKeyword){
		// searchkeyword is also rewritten by saveAll from ReaderSettings.searchKeyword whenever
		// defaults are seeded.
		putValue("LocalSetting", "searchkeyword", 2, 0, 0, searchKeyword,null,true);
	}

	public void setPageMode(String pageMode){
		putValue("LocalSetting", "PageMode", 2, 0, 0, pageMode,null,true);
	}

	public void setBookshelfEmpty(boolean bookshelfEmpty) {
		// Committed directly. loadAll reads isBookshelfEmpty back into
		// ReaderSettings.bookshelfEmpty on the next init.
		getPrefs("LocalSetting").edit().putBoolean("isBookshelfEmpty", bookshelfEmpty).commit();
	}

	/**
	 * 设置 bsSuperRecomText
	 * @param text：超级推荐的详情
	 */
	public void setBsSuperRecomText(String text) {
		// Stored as a string through putValue and read into ReaderSettings.bsSuperRecomText by
		// loadAll.
		putValue("LocalSetting", "bsSuperRecomText", 2, 0, 0, text,null,true);
	}

	// 配置文件为空时只写入全部默认设置，不写入本次的值
	public void putValue(String architecture, String key, final int valueType, final int value, final int defaultValue, final String string, final byte[] barray, final boolean isRun) {
		// architecture names the preferences file to write. If that file has no keys, saveAll
		// writes the full LocalSetting default set into it, whatever name was passed, and the
		// given value is not stored. For example, setRankHot(5) on an empty file leaves getRankHot
		// returning 0.
		final SharedPreferences prefs = getPrefs(architecture);
		if(prefs.getAll().size()==0){
			saveAll(prefs);
		} else {
			// valueType picks the write. Type 0 stores value and type 1 stores defaultValue as an
			// int. Type 2 stores string, type 3 stores barray decoded to a String, and type 4
			// stores isRun as a boolean. Any other type writes nothing.
			switch (valueType) {
			//int
			case 0:
				prefs.edit().putInt(key, value).commit();
				break;
				//default int
			case 1:
				prefs.edit().putInt(key, defaultValue).commit();
				break;
				//string
			case 2:
				prefs.edit().putString(key, string).commit();
				break;
				//byte[]
			case 3:
				// The String constructor decodes the bytes with the platform default charset, and
				// a null array throws a NullPointerException.
				prefs.edit().putString(key, new String(barray)).commit();
				break;
				//boolean
			case 4:
				prefs.edit().putBoolean(key, isRun).commit();
				break;
			default:
				break;
			}
		}
	}

	public void saveUserInfo() {
		// All user fields go into UserInfo in one commit. By the SharedPreferences contract, a
		// null string removes its key.
		getPrefs("UserInfo").edit()
		.putString("UserID", ReaderSettings.userId)
		.putString("UserPW", ReaderSettings.userPw)
		.putString("kaPW", ReaderSettings.kaPw)
		.putString("phoneNum", ReaderSettings.phoneNum)
		.putString("SID", ReaderSettings.sid)
		.putString("lastPhoneTime", ReaderSettings.lastPhoneTime)
		.putString("loginUrl", ReaderSettings.loginUrl)
		.putString("RememberPW", ReaderSettings.rememberPw)
		.putString("showAccount", ReaderSettings.showAccount)
		.commit();
	}

	public	void loadUserInfo() {
		SharedPreferences prefs = getPrefs("UserInfo");
		// Most user fields default to an empty string. RememberPW defaults to "0", and loginUrl
		// keeps its current in-memory value when nothing is stored.
		ReaderSettings.userId = prefs.getString("UserID", "");
		ReaderSettings.userPw = prefs.getString("UserPW", "");
		ReaderSettings.kaPw = prefs.getString("kaPW", "");
		ReaderSettings.phoneNum = prefs.getString("phoneNum", "");
		ReaderSettings.sid = prefs.getString("SID", "");
		ReaderSettings.lastPhoneTime = prefs.getString("lastPhoneTime", "");
		ReaderSettings.loginUrl = prefs.getString("loginUrl", ReaderSettings.loginUrl);
		ReaderSettings.rememberPw = prefs.getString("RememberPW", "0");
		ReaderSettings.showAccount = prefs.getString("showAccount", "");
		//强制切换模式
		if(!ReaderSettings.firstRun){
			// Outside a first run, temporary credentials from ImageCache replace the user id,
			// password and sid with entries 0, 1 and 2 and are saved at once. A non-empty array
			// must therefore hold at least three entries.
			String[] data = ImageCache.getInstance().takeTempUserInfo();
			if(data!=null&&data.length>0){
				ReaderSettings.userId = data[0];
				ReaderSettings.userPw = data[1];
				ReaderSettings.sid = data[2];
				saveUserInfo();
			}
		}
	}

	public void saveKa(){
		// The device key, pay code and IMEI flag are kept in their own KA file and committed
		// together.
		getPrefs("KA").edit()
		.putString("KA", ReaderSettings.ka)
		.putString("payKAcode",ReaderSettings.payKaCode)
		.putBoolean("IsImei",ReaderSettings.isImei)
		.commit();
	}

	public	void loadKa() {
		SharedPreferences prefs = getPrefs("KA");
		// A null default marks a missing key, which init uses to decide whether a new key has to
		// be created. payKAcode defaults to "noKA" and IsImei defaults to false.
		ReaderSettings.ka = prefs.getString("KA", null);
		ReaderSettings.payKaCode = prefs.getString("payKAcode", "noKA");
		ReaderSettings.isImei = prefs.getBoolean("IsImei", false);

		//强制切换模式
		if(!ReaderSettings.firstRun){
			// Outside a first run, a non-null temporary key from ImageCache overrides the stored
			// one and is saved to the KA file straight away.
			String kaInfo = ImageCache.getInstance().takeTempKaInfo();
			if(kaInfo!=null){
				ReaderSettings.ka = kaInfo;
				saveKa();
			}
		}
	}

	public void setShowView(int showView) {
		getPrefs("LocalSetting").edit()
			.putInt("shwv", showView)
			.commit();
	}

	public int getShowView(){
		// shwv and cmod both return -1 when unset, which distinguishes "never stored" from any
		// stored value of 0 or more.
		return getPrefs("LocalSetting").getInt("shwv", -1);
	}

	public void setCmod(int cmod) {
		getPrefs("LocalSetting").edit()
			.putInt("cmod", cmod)
			.commit();
	}

	public int getCmod(){
		return getPrefs("LocalSetting").getInt("cmod", -1);
	}

	public void setStartLogoKey(int YunOSLogo) {
		// The int key and string value of the start logo are stored under startLogoKey and
		// startLogoValue, separately from the startLogoBG keys above.
		getPrefs("LocalSetting").edit()
			.putInt("startLogoKey", YunOSLogo)
			.commit();
	}

	public void setStartLogoValue(String YunOSLogo) {
		getPrefs("LocalSetting").edit()
			.putString("startLogoValue", YunOSLogo)
			.commit();
	}

	public void saveConfigData(String configData) {
		// configData, iconPackage and shortCommentGuideUrl are stored as given, with a direct
		// commit and no getter here.
		getPrefs("LocalSetting").edit().putString("configData", configData).commit();
	}

	public void saveIconPackage(String iconPackage) {
		getPrefs("LocalSetting").edit().putString("iconPackage", iconPackage).commit();
	}

	public void saveShortCommentGuideUrl(String url) {
		getPrefs("LocalSetting").edit().putString("shortCommentGuideUrl", url).commit();
	}

	/**
	 * A phone number is stored with the user info once the account is bound to a phone.
	 */
	public boolean isPhoneBound() {
		// Reads phoneNum from the UserInfo file rather than ReaderSettings.phoneNum, so a number
		// changed in memory but not yet saved through saveUserInfo is not seen.
		return getPrefs("UserInfo").getString("phoneNum", "").length() > 0;
	}

}
