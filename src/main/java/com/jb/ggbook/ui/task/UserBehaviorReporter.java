/*
 * Handles network responses for a reader page of type 6 and, on one kind of response, uploads
 * usage reports collected on the device. onNetSuccessNotify routes each finished task first by the
 * request's integer user data (11 or -1), then by funId (26, 1000 or 4476). Most routes pass the
 * raw input and this page to BookRequestManager with a parse code, and onParserDataSuccess acts on
 * parsed controls by their type. The -1 route runs a reporting round: each of four builders reads
 * its values from SettingsStore, resets them, joins them into one semicolon-terminated string and
 * posts an http request tagged 1000 to the UI thread. Parsed controls either show pair results
 * through UI tasks, store a returned number as ggNum, or save image bytes, as start-logo data
 * configured from this page's request URL or as an update forwarded to the page registered under
 * gtoValue.
 */
package com.jb.ggbook.ui.task;

import android.app.Activity;

import com.jb.book.BookRequestManager;
import com.jb.bookdb.store.ImageCache;
import com.jb.ggbook.config.ConfigNotifier;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.UserInfoStore;
import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.protocol.model.PairControl;
import com.jb.ggbook.protocol.model.TextControl;
import com.jb.ggbook.api.response.model.TextResponse;
import com.jb.ggbook.services.EntrySearcher;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderHost;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.net.NetRequest;
import com.jb.net.task.BaseNetTask;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserBehaviorReporter extends BasePage {
	/**
	 * Taken from the "gto" query parameter of the request URL. In the type 26 branch, -1012
	 * selects start-logo storage, and any other value is the funid of the page that receives the
	 * image update.
	 */
	private int gtoValue = 0;

	public UserBehaviorReporter(ReaderHost host, NetRequest request) {
		super(host, request);
		// This is the only place the field is assigned, so a later change to the request URL does
		// not change it.
		gtoValue = UrlHelper.getIntParam(request.getUrl(), "gto");
	}

	@Override
	protected void onShowPage() {
		// Registers this page as the request's listener, so the request's network callbacks arrive
		// in the methods below.
		request.setListener(this);
		BookRequestManager.getInstance().decorateRequest(request);
	}

	@Override
	public byte getType() {
		return 6;
	}

	/**
	 * Result-code notifications are ignored. Only successful tasks drive this page.
	 */
	@Override
	public void onNetResultNotify(byte resultCode, NetRequest req) {
	}

	@Override
	public void onNetSuccessNotify(BaseNetTask task) {
		// The cast needs Integer user data on the request. The report requests built below are
		// tagged 1000, which matches neither 11 nor -1, so their responses are handled only by the
		// funId checks further down.
		int type = (Integer) (task.request.getUserData());
		if (type == 11) {
			BookRequestManager.getInstance().handleResponse(task.input,
					(byte) 3, this);
		} else if (type == -1) {
			// The -1 response is parsed with code 10, and then the reporting round starts.
			BookRequestManager.getInstance().handleResponse(task.input,
					(byte) 10, this);
			// Each report is sent only when its ReaderSettings flag is set. When this flag is off,
			// the behavior counters stay stored for a later round. The other three branches clear
			// their data instead, so timings, errors and deep data never carry over to a later
			// round.
			if (ReaderSettings.autoTurn) {
				sendUserBehavior();
			}
			if (ReaderSettings.showStatus) {
				sendPerformance();
			} else {
				// These are the same 20 timing entries that sendPerformance reads and clears. With
				// that report off, they are discarded rather than kept.
				SettingsStore.getInstance().clearTimeRecomLoad();
				SettingsStore.getInstance().clearTimeRankLoad();
				SettingsStore.getInstance().clearTimeCategoryLoad();
				SettingsStore.getInstance().clearTimeTopicLoad();
				SettingsStore.getInstance().clearTimeAccountLoad();
				SettingsStore.getInstance().clearTimeCategoryListLoad();
				SettingsStore.getInstance().clearTimeTopicItemListLoad();
				SettingsStore.getInstance().clearTimeScanFile();
				SettingsStore.getInstance().clearTimeLogin();
				SettingsStore.getInstance().clearTimeReg();
				SettingsStore.getInstance().clearTimeOpenReadPage();
				SettingsStore.getInstance().clearTimeComments();
				SettingsStore.getInstance().clearTimeDirAndMark();
				SettingsStore.getInstance().clearTimeDir();
				SettingsStore.getInstance().clearTimeIntroBuy();
				SettingsStore.getInstance().clearTimeSearchFinish();
				SettingsStore.getInstance().clearTimeEpay();
				SettingsStore.getInstance().clearTimeChargeList();
				SettingsStore.getInstance().clearTimeConsumeList();
				SettingsStore.getInstance().clearTimeSuperRecom();
			}
			if (ReaderSettings.nightMode) {
				sendUserError();
			} else {
				SettingsStore.getInstance().clearErrorNet();
			}
			if (ReaderSettings.volumeKeys) {
				sendUserDeep();
			} else {
				SettingsStore.getInstance().clearDeep();
			}
			// The loader starts after the report requests have been handed to the UI thread,
			// whichever reports were sent.
			EntrySearcher.getInstance().startLoader();
		} else if (26 == funId) {
			BookRequestManager.getInstance().handleResponse(task.input,
					(byte) 2, this);
		} else if (1000 == funId) {
			// For funId 1000, a follow-up request created with code 11 is opened only when
			// layoutTextArea finds the stored date missing, unreadable or older than the interval.
			// Its query gets iusr=0, a value other than "1" under the key that showResult checks.
			if (layoutTextArea()) {
				NetRequest req = UrlHelper.createHttpRequest(11);
				String url = req.getUrl();
				url = UrlHelper.putQueryParam(url, "iusr", 0);
				req.setUrl(url);
				PageManager.getInstance().open(req);
			}
		} else if (4476 == funId) {
			BookRequestManager.getInstance().handleResponse(task.input,
					(byte) 15, this);
		}
	}

	@Override
	public void onParserDataSuccess(Control control) {
		// The control type decides how the payload is read, and each branch casts to the class
		// that goes with that type.
		int type = control.getType();
		if (type == 11) {
			PairControl pair = (PairControl) control;
			// The key, name and value are passed on together with the request name. showResult
			// reads the request name's iusr parameter to choose which UI task to run.
			showResult(pair.getKey(), pair.getName(), pair.getValue(),
					getRequestName());
		} else if (4476 == type) {
			TextResponse textControl = (TextResponse) control;
			String temp = textControl.getText();
			// Null or empty text leaves the stored number unchanged. Otherwise the number is
			// written to UserInfoStore and ReaderSettings.ggNum before change code 11 is fired.
			if (temp != null && temp.length() > 0) {
				UserInfoStore userInfoStore = new UserInfoStore(
						GGBookMini.getInstance());
				userInfoStore.setGgNum(temp);
				ReaderSettings.ggNum = temp;
				ConfigNotifier.instance.onConfigChanged((byte) 11);
			}
		} else if (26 == type) {
			TextControl textControl = (TextControl) control;
			String url = textControl.getText();
			byte[] imgData = textControl.getData();
			// The display window and keys are read from this page's own request URL. Only the
			// image URL and bytes come from the control.
			if (-1012 == gtoValue) {
				// start logo: display window and keys come from the request url
				String requestUrl = request.getUrl();
				long startTime = UrlHelper.getLongParam(requestUrl, "statim");
				long endTime = UrlHelper.getLongParam(requestUrl, "endtim");
				int imgversion = UrlHelper.getIntParam(requestUrl, "imgversion");
				int imgnum = UrlHelper.getIntParam(requestUrl, "imgnum");

				int bgkey = UrlHelper.getIntParam(requestUrl, "bgkey");
				String bgvalue = UrlHelper.getQueryParam(requestUrl, "bgvalue");

				int logokey = UrlHelper.getIntParam(requestUrl, "logokey");
				String logovalue = UrlHelper.getQueryParam(requestUrl, "logovalue");

				int artfontkey = UrlHelper.getIntParam(requestUrl, "artfontkey");
				String artfontvalue = UrlHelper.getQueryParam(requestUrl,
						"artfontvalue");
				// The window and image counters are always stored. After that, at most one
				// key/value pair is stored, checked in the order background, logo, art font, with
				// a key of 0 meaning absent. Example: bgkey 0 and logokey 5 store only logo key 5
				// and its value, even if artfontkey is also set.
				SettingsStore.getInstance().setStartLogoInfo(startTime,
						endTime, imgversion, imgnum);
				if (0 != bgkey) {
					SettingsStore.getInstance().setStartLogoBgKey(bgkey);
					SettingsStore.getInstance().setStartLogoBgValue(bgvalue);
				} else if (0 != logokey) {
					SettingsStore.getInstance().setStartLogoKey(logokey);
					SettingsStore.getInstance().setStartLogoValue(logovalue);
				} else if (0 != artfontkey) {
					SettingsStore.getInstance().setStartArtFontKey(artfontkey);
					SettingsStore.getInstance().setStartArtFontValue(
							artfontvalue);
				}
				// Start-logo bytes go through saveImageFile, while other images go through
				// saveImage. Both store under the control's text with "0" as the third argument.
				ImageCache.getInstance().saveImageFile(url, imgData, "0");
			} else {
				ImageCache.getInstance().saveImage(url, imgData, "0");
				// The update is dispatched to the page whose funid equals gtoValue, with gtoValue
				// passed as a string. If no such page is found, the image is only saved.
				BasePage basePage = PageManager.getInstance().findControllerByFunid(gtoValue);
				if (null != basePage) {
					basePage.dispatchUpdate(gtoValue + "", control, (byte)0);
				}
			}
		}
	}

	/**
	 * Runs MessageTask with all four values only when the iusr parameter of displayName is exactly
	 * "1". Otherwise key 3 produces nothing and any other key runs DailyCheckTask with the value
	 * and name. runOnUiThread runs the task at once if already on the UI thread, and posts it
	 * otherwise.
	 */
	private void showResult(int key, String name, String value,
			String displayName) {
		boolean isStat = false;
		String strIsStat = UrlHelper
				.getQueryParam(displayName, "iusr");
		if (strIsStat.equals("1")) {
			isStat = true;
		}
		Activity context = GGBookMini.getInstance();
		if (isStat) {
			context.runOnUiThread(new MessageTask(this, key, context, name, value));
		} else {
			if (key == 3) {

			} else {
				context.runOnUiThread(new DailyCheckTask(this, value, name));
			}
		}
	}

	/**
	 * Returns true when no update date is stored yet (storing today's date),
	 * when the stored date can't be parsed, or when it lies further back than
	 * the configured number of days.
	 */
	private boolean layoutTextArea() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Today's date in yyyy-MM-dd form. It is stored only on the empty branch, so once a date
		// is stored, this method never moves it forward.
		String dateString = sdf.format(cal.getTime());
		String preUpdateTime = SettingsStore.getInstance().getUpdateTime();
		// An empty stored value counts as a first run: today is stored and the check reports due.
		if (preUpdateTime.equals("")) {
			SettingsStore.getInstance().setUpdateTime(dateString);
			return true;
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// The parsed date is midnight of the stored day, while now carries the current
				// time of day. Example: a stored day 7 days back, checked at 10:00, gives 7 days
				// 10 hours, which daysBetween truncates to 7.
				Date preTime = format.parse(preUpdateTime);
				Calendar preCal = Calendar.getInstance();
				preCal.setTime(preTime);
				Calendar nowCal = Calendar.getInstance();
				nowCal.setTime(new Date());
				int diffDay = daysBetween(preCal, nowCal);
				// The interval is a string setting parsed on every call. Only ParseException is
				// caught below, so a non-numeric interval throws NumberFormatException out of this
				// method. Example: with "7", a gap of 7 days returns false and a gap of 8 returns
				// true.
				int updateDay = Integer.parseInt(ReaderSettings.updateIntervalDays);
				if (diffDay > updateDay) {
					return true;
				} else {
					return false;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Reached only after a ParseException, so an unreadable stored date counts as due.
			return true;
		}
	}

	/**
	 * Divides the millisecond gap by 86,400,000, a product that still fits in int, truncating
	 * toward zero. Math.abs makes the argument order irrelevant: 10 days 5 hours is 882,000,000
	 * ms, which gives 10 either way round.
	 */
	private int daysBetween(Calendar early, Calendar late) {
		long mo = 1000 * 60 * 60 * 24;
		long earlyTime = early.getTimeInMillis();
		long lateTime = late.getTimeInMillis();
		Long quotient = (lateTime - earlyTime) / mo;
		int days = Integer.parseInt(String.valueOf(quotient));
		return Math.abs(days);
	}

	/**
	 * Every counter is read and then reset straight away, so each report covers only what was
	 * counted since the previous one. The values are cleared before the request is built, so an
	 * exception later in this method, which is printed and drops the report, does not restore
	 * them.
	 */
	private void sendUserBehavior() {
		try {
			int bsBc = SettingsStore.getInstance().getBsBc();
			SettingsStore.getInstance().setBsBc(0);
			int bsLogin = SettingsStore.getInstance().getBsLogin();
			SettingsStore.getInstance().setBsLogin(0);
			int bsImport = SettingsStore.getInstance().getBsImport();
			SettingsStore.getInstance().setBsImport(0);
			int bsSyn = SettingsStore.getInstance().getBsSyn();
			SettingsStore.getInstance().setBsSyn(0);
			int bsHelp = SettingsStore.getInstance().getBsHelp();
			SettingsStore.getInstance().setBsHelp(0);
			int bsCheckUpdate = SettingsStore.getInstance().getBsCheckUpdate();
			SettingsStore.getInstance().setBsCheckUpdate(0);
			int bsQuit = SettingsStore.getInstance().getBsQuit();
			SettingsStore.getInstance().setBsQuit(0);
			// importCount is a string, so it is cleared rather than set to 0, and it is appended
			// unencoded.
			String importCount = SettingsStore.getInstance().getImportCount();
			SettingsStore.getInstance().clearImportCount();
			int bsBookCount = SettingsStore.getInstance().getBsBookCount();
			SettingsStore.getInstance().setBsBookCount(0);
			int ipAllScan = SettingsStore.getInstance().getIpAllScan();
			SettingsStore.getInstance().setIpAllScan(0);
			int ipImportManual = SettingsStore.getInstance().getIpImportManual();
			SettingsStore.getInstance().setIpImportManual(0);
			int bcHelp = SettingsStore.getInstance().getBcHelp();
			SettingsStore.getInstance().setBcHelp(0);
			int bcQuit = SettingsStore.getInstance().getBcQuit();
			SettingsStore.getInstance().setBcQuit(0);
			int bcBs = SettingsStore.getInstance().getBcBs();
			SettingsStore.getInstance().setBcBs(0);
			int bcSearch = SettingsStore.getInstance().getBcSearch();
			SettingsStore.getInstance().setBcSearch(0);
			int bcRecom = SettingsStore.getInstance().getBcRecom();
			SettingsStore.getInstance().setBcRecom(0);
			int bcRank = SettingsStore.getInstance().getBcRank();
			SettingsStore.getInstance().setBcRank(0);
			int bcCategory = SettingsStore.getInstance().getBcCategory();
			SettingsStore.getInstance().setBcCategory(0);
			int bcProject = SettingsStore.getInstance().getBcProject();
			SettingsStore.getInstance().setBcProject(0);
			int bcAccount = SettingsStore.getInstance().getBcAccount();
			SettingsStore.getInstance().setBcAccount(0);
			int introRead = SettingsStore.getInstance().getIntroRead();
			SettingsStore.getInstance().setIntroRead(0);
			int introAddToBs = SettingsStore.getInstance().getIntroAddToBs();
			SettingsStore.getInstance().setIntroAddToBs(0);
			int introBuy = SettingsStore.getInstance().getIntroBuy();
			SettingsStore.getInstance().setIntroBuy(0);
			int introRecom = SettingsStore.getInstance().getIntroRecom();
			SettingsStore.getInstance().setIntroRecom(0);
			int readPageGoToBs = SettingsStore.getInstance().getReadPageGoToBs();
			SettingsStore.getInstance().setReadPageGoToBs(0);
			int readPageAddMark = SettingsStore.getInstance().getReadPageAddMark();
			SettingsStore.getInstance().setReadPageAddMark(0);
			int readPageDir = SettingsStore.getInstance().getReadPageDir();
			SettingsStore.getInstance().setReadPageDir(0);
			int readPageCheckMode = SettingsStore.getInstance().getReadPageCheckMode();
			SettingsStore.getInstance().setReadPageCheckMode(0);
			int readPageFont = SettingsStore.getInstance().getReadPageFont();
			SettingsStore.getInstance().setReadPageFont(0);
			int readPageLight = SettingsStore.getInstance().getReadPageLight();
			SettingsStore.getInstance().setReadPageLight(0);
			int readPageDayNightMode = SettingsStore.getInstance()
					.getReadPageDayNightMode();
			SettingsStore.getInstance().setReadPageDayNightMode(0);
			int readPageSetting = SettingsStore.getInstance().getReadPageSetting();
			SettingsStore.getInstance().setReadPageSetting(0);
			int readPageUseVolume = SettingsStore.getInstance()
					.getReadPageUseVolume();
			SettingsStore.getInstance().setReadPageUseVolume(0);
			int searchSearchButton = SettingsStore.getInstance()
					.getSearchSearchButton();
			SettingsStore.getInstance().setSearchSearchButton(0);
			String searchPosition = SettingsStore.getInstance()
					.getSearchPosition();
			SettingsStore.getInstance().clearSearchPosition();
			int searchResultToIntro = SettingsStore.getInstance()
					.getSearchResultToIntro();
			SettingsStore.getInstance().setSearchResultToIntro(0);
			int searchResultToReadPage = SettingsStore.getInstance()
					.getSearchResultToReadPage();
			SettingsStore.getInstance().setSearchResultToReadPage(0);
			String searchHot = SettingsStore.getInstance().getSearchHotWord();
			SettingsStore.getInstance().clearSearchHotWord();
			int settingWifiDownImg = SettingsStore.getInstance()
					.getSettingWifiDownImg();
			SettingsStore.getInstance().setSettingWifiDownImg(0);
			int settingAllDownImg = SettingsStore.getInstance()
					.getSettingAllDownImg();
			SettingsStore.getInstance().setSettingAllDownImg(0);
			int settingOnVolume = SettingsStore.getInstance().getSettingOnVolume();
			SettingsStore.getInstance().setSettingOnVolume(0);
			int settingOffVolume = SettingsStore.getInstance()
					.getSettingOffVolume();
			SettingsStore.getInstance().setSettingOffVolume(0);
			int settingPage3d = SettingsStore.getInstance().getSettingPage3d();
			SettingsStore.getInstance().setSettingPage3d(0);
			int settingPageVertical = SettingsStore.getInstance()
					.getSettingPageVertical();
			SettingsStore.getInstance().setSettingPageVertical(0);
			int settingPageHorizontal = SettingsStore.getInstance()
					.getSettingPageHorizontal();
			SettingsStore.getInstance().setSettingPageHorizontal(0);
			int settingBgLightOneMin = SettingsStore.getInstance()
					.getSettingBgLightOneMin();
			SettingsStore.getInstance().setSettingBgLightOneMin(0);
			int settingBgLightThreeMin = SettingsStore.getInstance()
					.getSettingBgLightThreeMin();
			SettingsStore.getInstance().setSettingBgLightThreeMin(0);
			int settingBgLightFiveMin = SettingsStore.getInstance()
					.getSettingBgLightFiveMin();
			SettingsStore.getInstance().setSettingBgLightFiveMin(0);
			int settingBgLightForever = SettingsStore.getInstance()
					.getSettingBgLightForever();
			SettingsStore.getInstance().setSettingBgLightForever(0);
			int settingReadBg1 = SettingsStore.getInstance().getSettingReadBg1();
			SettingsStore.getInstance().setSettingReadBg1(0);
			int settingReadBg2 = SettingsStore.getInstance().getSettingReadBg2();
			SettingsStore.getInstance().setSettingReadBg2(0);
			int settingReadBg3 = SettingsStore.getInstance().getSettingReadBg3();
			SettingsStore.getInstance().setSettingReadBg3(0);
			int settingReadBg4 = SettingsStore.getInstance().getSettingReadBg4();
			SettingsStore.getInstance().setSettingReadBg4(0);
			int settingReadBg5 = SettingsStore.getInstance().getSettingReadBg5();
			SettingsStore.getInstance().setSettingReadBg5(0);
			int settingReadBg6 = SettingsStore.getInstance().getSettingReadBg6();
			SettingsStore.getInstance().setSettingReadBg6(0);
			int settingReadBg7 = SettingsStore.getInstance().getSettingReadBg7();
			SettingsStore.getInstance().setSettingReadBg7(0);
			int settingReadBg8 = SettingsStore.getInstance().getSettingReadBg8();
			SettingsStore.getInstance().setSettingReadBg8(0);
			int accountChargeList = SettingsStore.getInstance()
					.getAccountChargeList();
			SettingsStore.getInstance().setAccountChargeList(0);
			int accountConsumeList = SettingsStore.getInstance()
					.getAccountConsumeList();
			SettingsStore.getInstance().setAccountConsumeList(0);
			int accountBindPhone = SettingsStore.getInstance()
					.getAccountBindPhone();
			SettingsStore.getInstance().setAccountBindPhone(0);
			int accountAccountPw = SettingsStore.getInstance()
					.getAccountAccountPw();
			SettingsStore.getInstance().setAccountAccountPw(0);
			int accountBindQq = SettingsStore.getInstance().getAccountBindQq();
			SettingsStore.getInstance().setAccountBindQq(0);
			int accountLogout = SettingsStore.getInstance().getAccountLogout();
			SettingsStore.getInstance().setAccountLogout(0);
			int accountCancelRenew = SettingsStore.getInstance()
					.getAccountCancelRenew();
			SettingsStore.getInstance().setAccountCancelRenew(0);
			int loginPwNotShow = SettingsStore.getInstance().getLoginPwNotShow();
			// Unlike the other counters, this one is set back to 1 rather than 0 after it is read.
			SettingsStore.getInstance().setLoginPwNotShow(1);
			int loginPwShow = SettingsStore.getInstance().getLoginPwShow();
			SettingsStore.getInstance().setLoginPwShow(0);

			String url = "http://" + ReaderSettings.host
					+ "/book60/total/userbehavior.jsp";
			// The payload has 68 fields, each followed by ';' including the last: the two
			// prefixes, then 66 values in the order they were read. The fields carry no names, so
			// their positions alone identify them. A null string value is appended by StringBuffer
			// as the text "null".
			StringBuffer sb = new StringBuffer();
			sb.append(ReaderSettings.reportPrefix);
			sb.append(";");
			sb.append(ReaderSettings.reportPrefixSecond);
			sb.append(";");
			sb.append(bsBc);
			sb.append(";");
			sb.append(bsLogin);
			sb.append(";");
			sb.append(bsImport);
			sb.append(";");
			sb.append(bsSyn);
			sb.append(";");
			sb.append(bsHelp);
			sb.append(";");
			sb.append(bsCheckUpdate);
			sb.append(";");
			sb.append(bsQuit);
			sb.append(";");
			sb.append(importCount);
			sb.append(";");
			sb.append(bsBookCount);
			sb.append(";");
			sb.append(ipAllScan);
			sb.append(";");
			sb.append(ipImportManual);
			sb.append(";");
			sb.append(bcHelp);
			sb.append(";");
			sb.append(bcQuit);
			sb.append(";");
			sb.append(bcBs);
			sb.append(";");
			sb.append(bcSearch);
			sb.append(";");
			sb.append(bcRecom);
			sb.append(";");
			sb.append(bcRank);
			sb.append(";");
			sb.append(bcCategory);
			sb.append(";");
			sb.append(bcProject);
			sb.append(";");
			sb.append(bcAccount);
			sb.append(";");
			sb.append(introRead);
			sb.append(";");
			sb.append(introAddToBs);
			sb.append(";");
			sb.append(introBuy);
			sb.append(";");
			sb.append(introRecom);
			sb.append(";");
			sb.append(readPageGoToBs);
			sb.append(";");
			sb.append(readPageAddMark);
			sb.append(";");
			sb.append(readPageDir);
			sb.append(";");
			sb.append(readPageCheckMode);
			sb.append(";");
			sb.append(readPageFont);
			sb.append(";");
			sb.append(readPageLight);
			sb.append(";");
			sb.append(readPageDayNightMode);
			sb.append(";");
			sb.append(readPageSetting);
			sb.append(";");
			sb.append(readPageUseVolume);
			sb.append(";");
			sb.append(searchSearchButton);
			sb.append(";");
			// Only the two search strings are URL-encoded, with the platform default charset, so a
			// ';' inside them becomes %3B and cannot split the payload.
			sb.append(URLEncoder.encode(searchPosition));
			sb.append(";");
			sb.append(searchResultToIntro);
			sb.append(";");
			sb.append(searchResultToReadPage);
			sb.append(";");
			sb.append(URLEncoder.encode(searchHot));
			sb.append(";");
			sb.append(settingWifiDownImg);
			sb.append(";");
			sb.append(settingAllDownImg);
			sb.append(";");
			sb.append(settingOnVolume);
			sb.append(";");
			sb.append(settingOffVolume);
			sb.append(";");
			sb.append(settingPage3d);
			sb.append(";");
			sb.append(settingPageVertical);
			sb.append(";");
			sb.append(settingPageHorizontal);
			sb.append(";");
			sb.append(settingBgLightOneMin);
			sb.append(";");
			sb.append(settingBgLightThreeMin);
			sb.append(";");
			sb.append(settingBgLightFiveMin);
			sb.append(";");
			sb.append(settingBgLightForever);
			sb.append(";");
			sb.append(settingReadBg1);
			sb.append(";");
			sb.append(settingReadBg2);
			sb.append(";");
			sb.append(settingReadBg3);
			sb.append(";");
			sb.append(settingReadBg4);
			sb.append(";");
			sb.append(settingReadBg5);
			sb.append(";");
			sb.append(settingReadBg6);
			sb.append(";");
			sb.append(settingReadBg7);
			sb.append(";");
			sb.append(settingReadBg8);
			sb.append(";");
			sb.append(accountChargeList);
			sb.append(";");
			sb.append(accountConsumeList);
			sb.append(";");
			sb.append(accountBindPhone);
			sb.append(";");
			sb.append(accountAccountPw);
			sb.append(";");
			sb.append(accountBindQq);
			sb.append(";");
			sb.append(accountLogout);
			sb.append(";");
			sb.append(accountCancelRenew);
			sb.append(";");
			sb.append(loginPwNotShow);
			sb.append(";");
			sb.append(loginPwShow);
			sb.append(";");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The whole string travels as a single "behavior" parameter.
			params.add(new BasicNameValuePair("behavior", sb.toString()));

			NetRequest request = new NetRequest(url);
			// Tag 1000 sends this request's response past the 11 and -1 branches of
			// onNetSuccessNotify.
			request.setUserData(1000);
			request.setParams(params);

			Activity context = host2.getActivity();
			// The request goes to ShowRequestTask through host2's activity on the UI thread.
			context.runOnUiThread(new ShowRequestTask(this, request));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as sendUserBehavior for 20 timing strings. Each is read and cleared, then
	 * joined unencoded after the two prefixes into 22 semicolon-terminated fields. The result is
	 * sent as the "performance" parameter to performance.jsp through SendRequestTask, and any
	 * exception is printed and drops the report.
	 */
	private void sendPerformance() {
		try {
			String recomLoad = SettingsStore.getInstance().getTimeRecomLoad();
			SettingsStore.getInstance().clearTimeRecomLoad();
			String rankLoad = SettingsStore.getInstance().getTimeRankLoad();
			SettingsStore.getInstance().clearTimeRankLoad();
			String categoryLoad = SettingsStore.getInstance().getTimeCategoryLoad();
			SettingsStore.getInstance().clearTimeCategoryLoad();
			String topicLoad = SettingsStore.getInstance().getTimeTopicLoad();
			SettingsStore.getInstance().clearTimeTopicLoad();
			String accountLoad = SettingsStore.getInstance().getTimeAccountLoad();
			SettingsStore.getInstance().clearTimeAccountLoad();
			String categoryListLoad = SettingsStore.getInstance()
					.getTimeCategoryListLoad();
			SettingsStore.getInstance().clearTimeCategoryListLoad();
			String topicItemListLoad = SettingsStore.getInstance()
					.getTimeTopicItemListLoad();
			SettingsStore.getInstance().clearTimeTopicItemListLoad();
			String scanFile = SettingsStore.getInstance().getTimeScanFile();
			SettingsStore.getInstance().clearTimeScanFile();
			String login = SettingsStore.getInstance().getTimeLogin();
			SettingsStore.getInstance().clearTimeLogin();
			String reg = SettingsStore.getInstance().getTimeReg();
			SettingsStore.getInstance().clearTimeReg();
			String openReadPage = SettingsStore.getInstance().getTimeOpenReadPage();
			SettingsStore.getInstance().clearTimeOpenReadPage();
			String comments = SettingsStore.getInstance().getTimeComments();
			SettingsStore.getInstance().clearTimeComments();
			String dirAndMark = SettingsStore.getInstance().getTimeDirAndMark();
			SettingsStore.getInstance().clearTimeDirAndMark();
			String dir = SettingsStore.getInstance().getTimeDir();
			SettingsStore.getInstance().clearTimeDir();
			String introBuy = SettingsStore.getInstance().getTimeIntroBuy();
			SettingsStore.getInstance().clearTimeIntroBuy();
			String searchFinish = SettingsStore.getInstance().getTimeSearchFinish();
			SettingsStore.getInstance().clearTimeSearchFinish();
			String epay = SettingsStore.getInstance().getTimeEpay();
			SettingsStore.getInstance().clearTimeEpay();
			String chargeList = SettingsStore.getInstance().getTimeChargeList();
			SettingsStore.getInstance().clearTimeChargeList();
			String consumeList = SettingsStore.getInstance().getTimeConsumeList();
			SettingsStore.getInstance().clearTimeConsumeList();
			String superRecom = SettingsStore.getInstance().getTimeSuperRecom();
			SettingsStore.getInstance().clearTimeSuperRecom();

			String url = "http://" + ReaderSettings.host
					+ "/book60/total/performance.jsp";
			StringBuffer sb = new StringBuffer();
			sb.append(ReaderSettings.reportPrefix);
			sb.append(";");
			sb.append(ReaderSettings.reportPrefixSecond);
			sb.append(";");
			sb.append(recomLoad);
			sb.append(";");
			sb.append(rankLoad);
			sb.append(";");
			sb.append(categoryLoad);
			sb.append(";");
			sb.append(topicLoad);
			sb.append(";");
			sb.append(accountLoad);
			sb.append(";");
			sb.append(categoryListLoad);
			sb.append(";");
			sb.append(topicItemListLoad);
			sb.append(";");
			sb.append(scanFile);
			sb.append(";");
			sb.append(login);
			sb.append(";");
			sb.append(reg);
			sb.append(";");
			sb.append(openReadPage);
			sb.append(";");
			sb.append(comments);
			sb.append(";");
			sb.append(dirAndMark);
			sb.append(";");
			sb.append(dir);
			sb.append(";");
			sb.append(introBuy);
			sb.append(";");
			sb.append(searchFinish);
			sb.append(";");
			sb.append(epay);
			sb.append(";");
			sb.append(chargeList);
			sb.append(";");
			sb.append(consumeList);
			sb.append(";");
			sb.append(superRecom);
			sb.append(";");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("performance", sb.toString()));

			// Tagged 1000 like the other reports, so its response is handled only by the funId
			// branches.
			NetRequest request = new NetRequest(url);
			request.setUserData(1000);
			request.setParams(params);

			Activity context = host2.getActivity();
			context.runOnUiThread(new SendRequestTask(this, request));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads and clears the single errNet string, then sends the two prefixes and that string as
	 * three semicolon-terminated fields. They go in the "error" parameter to usererror.jsp through
	 * DispatchRequestTask, and any exception is printed and drops the report.
	 */
	private void sendUserError() {
		try {
			String errNet = SettingsStore.getInstance().getErrorNet();
			SettingsStore.getInstance().clearErrorNet();

			String url = "http://" + ReaderSettings.host
					+ "/book60/total/usererror.jsp";

			StringBuffer sb = new StringBuffer();
			sb.append(ReaderSettings.reportPrefix);
			sb.append(";");
			sb.append(ReaderSettings.reportPrefixSecond);
			sb.append(";");
			// errNet is appended unencoded, so any ';' it contains adds fields to the payload.
			sb.append(errNet);
			sb.append(";");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("error", sb.toString()));

			NetRequest request = new NetRequest(url);
			request.setUserData(1000);
			request.setParams(params);

			Activity context = host2.getActivity();
			context.runOnUiThread(new DispatchRequestTask(this, request));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads and clears the single deep string, then sends the two prefixes and that string as the
	 * "deep" parameter to userdeep.jsp through EnqueueRequestTask. Any exception is printed, and
	 * the value, already cleared, is not sent.
	 */
	private void sendUserDeep() {
		try {
			String deep = SettingsStore.getInstance().getDeep();
			SettingsStore.getInstance().clearDeep();

			String url = "http://" + ReaderSettings.host
					+ "/book60/total/userdeep.jsp";

			StringBuffer sb = new StringBuffer();
			sb.append(ReaderSettings.reportPrefix);
			sb.append(";");
			sb.append(ReaderSettings.reportPrefixSecond);
			sb.append(";");
			sb.append(deep);
			sb.append(";");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("deep", sb.toString()));

			NetRequest request = new NetRequest(url);
			// Same 1000 tag as the other reports, so the response reaches only the funId checks.
			request.setUserData(1000);
			request.setParams(params);

			Activity context = host2.getActivity();
			context.runOnUiThread(new EnqueueRequestTask(this, request));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
