/*
 * Reads a binary configuration response from a DataInputStream and copies its values into the
 * static fields of ReaderSettings, handing some of them to SettingsStore as well. The constructor
 * runs the whole parse and reports start, success or failure, and finish to the ParserListener.
 * parseSections reads a list of id/string entries, and when entry 10001 carries "1" it hands the
 * rest of the stream to parseExtraSections. That method reads typed sections, each tagged by a
 * byte and mostly prefixed by an int length that only the default branch uses, to skip unknown
 * sections through skipFully. Some sections also open image requests through PageManager or post a
 * bookshelf refresh to the UI thread.
 */
package com.jb.ggbook.parser;

import android.graphics.BitmapFactory;

import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.protocol.model.RankTab;
import com.jb.ggbook.richtext.element.ImageElement;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.component.BookshelfView;
import com.jb.ggbook.ui.component.ComponentCallback;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShelfConfigParser implements Control {
	/**
	 * Parsing runs entirely inside the constructor, so the listener gets onParserStart first and
	 * onParserFinish last, even on failure. Only an IOException thrown from parseSections reports
	 * failure code 6. parseExtraSections catches its own IOException, so success is still reported
	 * after a partial extra parse.
	 */
	public ShelfConfigParser(DataInputStream dis, ParserListener listener) {
		try {
			listener.onParserStart();
			parseSections(dis);
			listener.onParserDataSuccess(this);
		} catch (IOException e) {
			listener.onParserFailure((byte) 6);
			e.printStackTrace();
		} finally {
			listener.onParserFinish();
		}
	}

	/**
	 * 解析项目数据内容
	 * 
	 * @param dis
	 * @throws IOException
	 */
	private void parseSections(DataInputStream dis) throws IOException {
		// The first int only gates parsing: zero or negative means no entries at all, and when it
		// is positive the next int is the real entry count.
		int iCount = dis.readInt();
		if (iCount > 0) {
			String update = null;
			iCount = dis.readInt();
			for (int j = 0; j < iCount; j++) {
				// Each entry is an int id followed by one UTF string, and unknown ids still read
				// their string so the stream stays aligned for the next entry.
				int iFeature = dis.readInt();
				String sResult = null;
				switch (iFeature) {
				case 0x00002711: // 10001 是否有附加数据 1表示有
					update = dis.readUTF();
					break;
				case 0x00002712: // 10002
					sResult = dis.readUTF();
					ReaderSettings.defaultSkinUrl = sResult;
					break;
				case 0x00002713: // 10003
					sResult = dis.readUTF();
					try {
						ReaderSettings.updateFlag = Integer.parseInt(sResult);
					} catch (Exception e) {
						e.printStackTrace();
						// A value that is not a decimal integer sets updateFlag to -1 rather than
						// keeping the previous value.
						ReaderSettings.updateFlag = -1;
					}
					break;
				case 0x00002714: // 10004
					sResult = dis.readUTF();
					try {
						ReaderSettings.pushFlag = Integer.parseInt(sResult);
					} catch (Exception e) {
						e.printStackTrace();
						ReaderSettings.pushFlag = -1;
					}
					break;
				default:
					dis.readUTF();
					break;
				}
			}
			// The extra sections follow the entries directly and are read only when entry 10001
			// was exactly "1"; any other value leaves the remaining bytes unread.
			if (null != update && update.equals("1")) {
				parseExtraSections(dis);
			}
		}
	}

	/**
	 * 解析附加数据内容
	 * 
	 * @param dis
	 */
	private void parseExtraSections(DataInputStream dis) {
		try {
			int iCount = dis.readInt();
			for (int i = 0; i < iCount; i++) {
				// Each section starts with a one-byte tag. Known tags parse their fields directly
				// and discard the length int, while the default branch reads the length and skips
				// that many bytes.
				switch (dis.readByte()) {
				case 0x00000003: {
					dis.readInt();// 数据长度
					ReaderSettings.noticeTitle = dis.readUTF();
					ReaderSettings.noticeContent = dis.readUTF();
					int imageSize = dis.readInt();
					// The image is decoded only when its size is positive and no more than
					// available() reports; otherwise noticeImage becomes null and no image bytes
					// are read.
					ReaderSettings.noticeImage = (imageSize > 0 && imageSize <= dis.available())
							? BitmapFactory.decodeByteArray(readBytes(dis, imageSize), 0, imageSize)
							: null;
				}
					break;
				case 0x00000004:
				{
					dis.readInt();// 数据长度
					int iIndex = dis.readInt();
					// Tips are replaced only when the count is positive, so a zero count keeps the
					// old tips and the current tip; otherwise the first new tip becomes current.
					if (iIndex > 0) {
						ReaderSettings.taskTips.clear();
						for (int j = 0; j < iIndex; j++) {
							ReaderSettings.taskTips.add(dis.readUTF());
						}
						ReaderSettings.currentTaskTip = ReaderSettings.taskTips.get(0);
					}
				}
					break;
				case 0x00000005:
				{
					dis.readInt();// 数据长度
					int count = dis.readInt();
					// Each entry is an int type and one string. Types 1 to 4 and unknown types
					// read and discard the string, and types 5 and 6 both write activityUrl, so
					// whichever comes later wins.
					for (int j = 0; j < count; j++) {
						int type = dis.readInt();
						switch (type) {
						case 0x00000001:
							dis.readUTF();
							break;
						case 0x00000002:
							dis.readUTF();
							break;
						case 0x00000003:
							dis.readUTF();
							break;
						case 0x00000004:
							dis.readUTF();
							break;
						case 0x00000005:
						{
							ReaderSettings.activityUrl = dis.readUTF();
						}
							break;
						case 0x00000006: {
							ReaderSettings.activityUrl = dis.readUTF();
						}
							break;
						case 0x00000007: {
							// For this and the later string keys in this loop, an empty string
							// keeps the previous setting, while types 9, 10 and 11 assign even an
							// empty string.
							String str = dis.readUTF();
							if (!str.equals("")&&null!=str) {
								ReaderSettings.lockScreenUrl = str;
							}
						}
							break;
						case 0x00000008: {
							String str = dis.readUTF();
							if (!str.equals("")&&null!=str) {
								ReaderSettings.skinButtonText = str;
							}
						}
							break;
						case 0x00000009: {
							ReaderSettings.shareFeedbackUrl = dis.readUTF();
						}
							break;
						case 0x0000000A:
						{
							ReaderSettings.commentPageUrl = dis.readUTF();
						}
							break;
						case 0x0000000B:
						{
							ReaderSettings.shareContent = dis.readUTF();
						}
							break;
						case 0x0000000C:
						{
							String str = dis.readUTF();
							if (!str.equals("")&&null!=str) {
								ReaderSettings.commentStatement = str;
							}
						}
							break;
						case 0x0000000D:
						{
							String str = dis.readUTF();
							if (!str.equals("")&&null!=str) {
								ReaderSettings.shortCommentGuideUrl = str;
								// Unlike the other keys in this section, this URL is also handed
								// to SettingsStore.
								SettingsStore.getInstance().saveShortCommentGuideUrl(ReaderSettings.shortCommentGuideUrl);
							}
						}
							break;
						case 0x0000000E:
						{
							String str = dis.readUTF();
							if (!str.equals("")&&null!=str) {
								ReaderSettings.syncGuideUrl = str;
							}
						}
							break;
						case 0x0000000F:
						{
							String str = dis.readUTF();
							if (!str.equals("")&&null!=str) {
								ReaderSettings.readingSettingsGuideUrl = str;
							}
						}
							break;
						case 0x00000010:
						{
							String str = dis.readUTF();
							if (!str.equals("")&&null!=str) {
								ReaderSettings.flipGuideUrl = str;
							}
						}
							break;
						case 0x00000011:
						{
							String str = dis.readUTF();
							if (!str.equals("")&&null!=str) {
								ReaderSettings.shareTagList = str;
							}
						}
							break;
						case 0x00000012:
						{
							String str = dis.readUTF();
							if (!str.equals("")&&null!=str) {
								ReaderSettings.travelNotesGuideUrl = str;
							}
						}
							break;
						case 0x00000013:
						{
							String str = dis.readUTF();
							if (!str.equals("")&&null!=str) {
								ReaderSettings.shareTypeList = str;
							}
						}
							break;
						case 0x00000014:
						{
							String str = dis.readUTF();
							if (!str.equals("")&&null!=str) {
								ReaderSettings.shareDescription = str;
							}
						}
							break;
						case 0x00000015:
						{
							String str = dis.readUTF();
							if (!str.equals("")&&null!=str) {
								ReaderSettings.levelDescription = str;
							}
						}
						break;
						case 0x00000016:
						{
							String str = dis.readUTF();
							if (!str.equals("") && null != str) {
								ReaderSettings.rechargeGuideUrl = str;
							}
						}
						break;
						default:
							dis.readUTF();
							break;
						}
					}
				}
					break;
				case 0x00000007: {
					// This section has no length prefix: its first int is the package version,
					// then a string. The item count is read only when the version is positive, and
					// the item list is replaced and the string saved as the icon package only when
					// that count is positive too.
					int iPackageVersion = dis.readInt();
					String str = dis.readUTF();
					if (iPackageVersion > 0) {
						int iCount2 = dis.readInt();
						if (iCount2 > 0) {
							ReaderSettings.iconPackageItems.clear();
							for (int j = 0; j < iCount2; j++) {
								ReaderSettings.iconPackageItems.add(dis.readUTF());
							}
							SettingsStore.getInstance().saveIconPackage(str);
						}
					}
				}
					break;
					case 0x00000008: {
						dis.readInt();// 数据长度
						int iCount2 = dis.readInt();
						if (iCount2 > 0) {
							for (int j = 0; j < iCount2; j++) {
								// Ids 1 to 3 select one of three basic-setting URLs; any other id
								// still consumes its URL and is ignored.
								int iFeature = dis.readInt();
								String url = dis.readUTF();
								switch (iFeature) {
								case 0x00000001:
									ReaderSettings.basicSettingUrl1 = url;
									break;
								case 0x00000002:
									ReaderSettings.basicSettingUrl2 = url;
									break;
								case 0x00000003:
									ReaderSettings.basicSettingUrl3 = url;
									break;
								default:
									break;
								}
							}
						}
					}
					break;
				case 0x0000000B: {
					dis.readInt();// 数据长度
					long statim = dis.readLong();
					long endtim = dis.readLong();
					int imgversion = dis.readInt();
					int imgnum = dis.readInt();
					// One request is opened per entry with a non-empty path. Each carries the
					// shared time range, version and count, plus the path as the imgids parameter.
					// Ids 1, 2 and 3 also add the bg, logo or artfont key/value pair, and other
					// ids add neither.
					for (int j = 0; j < imgnum; j++) {
						int readIntId = dis.readInt();
						String readUTFPath = dis.readUTF();
						if (null != readUTFPath && !readUTFPath.equals("")) {
							NetRequest request = UrlHelper.createRequest(26);
							String url = request.getUrl();
							url = UrlHelper.appendParam(url, "gto", Integer.valueOf(-1012));
							url = UrlHelper.appendParam(url, "statim", Long.valueOf(statim));
							url = UrlHelper.appendParam(url, "endtim", Long.valueOf(endtim));
							url = UrlHelper.appendParam(url, "imgversion", Integer.valueOf(imgversion));
							url = UrlHelper.appendParam(url, "imgnum", Integer.valueOf(imgnum));
							if (1 == readIntId) {
								url = UrlHelper.appendParam(url, "bgkey", Integer.valueOf(readIntId));
								url = UrlHelper.appendParam(url, "bgvalue", readUTFPath);
							} else if (2 == readIntId) {
								url = UrlHelper.appendParam(url, "logokey", Integer.valueOf(readIntId));
								url = UrlHelper.appendParam(url, "logovalue", readUTFPath);
							} else if (3 == readIntId) {
								url = UrlHelper.appendParam(url, "artfontkey", Integer.valueOf(readIntId));
								url = UrlHelper.appendParam(url, "artfontvalue", readUTFPath);
							}
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("imgids", readUTFPath));
							request.setParams(params);
							request.setUrl(url);
							request.setRetryable(true);
							PageManager.getInstance().open(request);
						}
					}
				}
					break;
				case 0x00000014: {
					dis.readInt();// 数据长度
					int rangeStart = dis.readInt();
					int rangeEnd = dis.readInt();
					ReaderSettings.rangeStart = rangeStart;
					ReaderSettings.rangeEnd = rangeEnd;
				}
					break;
				case 0x00000015: {
					dis.readInt();// 数据长度
					int count = dis.readInt();
					for (int j = 0; j < count; j++) {
						switch (dis.readInt()) {
						case 0x00000001: {
							String str = dis.readUTF();
							if (!str.equals("") && null != str) {
								ReaderSettings.extraPropertyText = str;
							}
						}
							break;
						default:
							dis.readUTF();
							break;
						}
					}
				}
					break;
				case 0x00000016: {
					dis.readInt();// 数据长度
					ReaderSettings.serverOption = dis.readInt();
				}
					break;
				case 0x00000017: {
					dis.readInt();// 数据长度
					String str = dis.readUTF();
					if (str != null && !str.equals("")) {
						SettingsStore.getInstance().saveConfigData(str);
					}
				}
					break;
				case 0x00000018: {
					dis.readInt();// 数据长度
					int count = dis.readInt();
					for (int j = 0; j < count; j++) {
						// Ids 1 to 4 read a boolean switch; any other id reads a UTF string
						// instead.
						switch (dis.readInt()) {
						case 0x00000001:
							ReaderSettings.switch1Enabled = dis.readBoolean();
							break;
						case 0x00000002:
							ReaderSettings.switch2Enabled = dis.readBoolean();
							break;
						case 0x00000003:
							ReaderSettings.switch3Enabled = dis.readBoolean();
							break;
						case 0x00000004:
							ReaderSettings.switch4Enabled = dis.readBoolean();
							break;
						default:
							dis.readUTF();
							break;
						}
					}
				}
					break;
				case 0x00000019: {
					dis.readInt();// 数据长度
					int count = dis.readInt();
					// The tab list is cleared before reading, so a zero count leaves it empty and
					// stores an empty JSON array.
					ReaderSettings.rankTabs.clear();
					JSONArray array = new JSONArray();
					for (int j = 0; j < count; j++) {
						String title = dis.readUTF();
						int pty = dis.readInt();
						RankTab tab = new RankTab(title, pty);
						ReaderSettings.rankTabs.add(tab);
						try {
							JSONObject object = new JSONObject();
							object.put("title", title);
							object.put("pty", pty);
							array.put(object);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// For one tab titled "A" with pty 2, the stored text is
					// [{"title":"A","pty":2}].
					SettingsStore.getInstance().setRankTab(array.toString());
				}
					break;
				case 0x0000001A: {
					dis.readInt();// 数据长度
					ReaderSettings.shelfUpdateCount = dis.readInt();
					BasePage page = PageManager.getInstance().getCurrentController();
					// 4444: 书架页面
					if (null != page && 4444 == page.getFunId()) {
						// The refresh is posted only when the shelf page's top component is a
						// BookshelfView with a non-null topView, and it runs through
						// runOnUiThread.
						ComponentCallback component = page.getTopPage();
						if (component instanceof BookshelfView
								&& ((BookshelfView) component).topView != null) {
							GGBookMini.getInstance().runOnUiThread(new ShelfRefreshTask(this));
						}
					}
				}
					break;
				default:
					// Unknown tags read their length and skip that many bytes; a zero or negative
					// length skips nothing.
					int length = dis.readInt();
					if (length > 0)
						skipFully(dis, length);
					break;
				}
			}
		} catch (IOException e) {
			// Any read failure, including an EOFException from skipFully or readBytes, ends the
			// extra parse here. Settings already applied stay applied, and the constructor still
			// reports success.
			e.printStackTrace();
		}
	}

	/**
	 * readFully blocks until all length bytes arrive and throws EOFException if the stream ends
	 * first.
	 */
	private static byte[] readBytes(DataInputStream dis, int length) throws IOException {
		byte[] data = new byte[length];
		dis.readFully(data);
		return data;
	}

	private static void skipFully(DataInputStream dis, int length) throws IOException {
		// Skipping reuses a buffer of at most 8192 bytes; for a length of 20000 it reads 8192,
		// 8192, then 3616 bytes.
		byte[] buffer = new byte[Math.min(length, 8192)];
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, buffer.length);
			dis.readFully(buffer, 0, n);
			remaining -= n;
		}
	}

	/**
	 * The Control methods expose no list data (type -1, zero items, a null item), because this
	 * parser's output goes into ReaderSettings and SettingsStore.
	 */
	@Override
	public int getType() {
		return -1;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public ImageElement getItem(int nPosition) {
		return null;
	}

}
