/*
 * Stores downloaded images on disk and records them in ImageSavedListV6. It also reads the
 * bookmark, last-read and book-bag tables into BookListEntry objects and keeps one-shot temporary
 * user and ka values. All table access goes through the database field of the DatabaseManager
 * singleton, so DatabaseManager.open must have run first. Saving an image writes the file, then
 * adds a row and a savedImages entry unless that path and type already exist, then trims the
 * oldest row of that type. The take methods read the first temporary row and then delete every row
 * of that table.
 */
package com.jb.bookdb.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jb.bookdb.BookRecord;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageCache {
	/** One row of the V6 list tables (BookMarkListV6, LastReadListV6, BookBagListV6). */
	public static class BookListEntry {
		public String groupName;
		public int bookType;
		public String bookName;
		/**
		 * Text rather than a number, matching the varchar Percent column.
		 */
		public String percent;
		public String otherInfo1;
		public String otherInfo2;
		public String filePath;
		public String url;
		public String timeStr;
	}

	/**
	 * Folder prefix for type 0 images; it is joined to a file name with no separator added, so it
	 * needs a trailing one.
	 */
	public static String imageDir;

	/**
	 * Folder prefix for type 1 images, which get a .dis suffix; also joined with no separator
	 * added.
	 */
	public static String disguiseDir;

	private static ImageCache myInstance;

	public static BitmapFactory.Options argbOptions = new BitmapFactory.Options();

	/**
	 * inSampleSize 1 decodes at full size with no downsampling.
	 */
	public static BitmapFactory.Options sampleOptions= new BitmapFactory.Options();

	/**
	 * Resolved when the instance is built; its database field stays null until
	 * DatabaseManager.open runs.
	 */
	private DatabaseManager mOpenHelper = DatabaseManager.getInstance(GGBookMini.getInstance());

	static {
		argbOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		argbOptions.inPurgeable = true;
		argbOptions.inInputShareable = true;
		
		sampleOptions.inPurgeable = true;
		sampleOptions.inInputShareable = true;
		sampleOptions.inSampleSize = 1;
	}

	/**
	 * Mirror of ImageSavedListV6 rows as five-element String arrays. saveImage adds to it, so it
	 * must be assigned before the first save.
	 */
	public static List savedImages = null;
	public static List pendingImages = new ArrayList();
	public static List recentImages = new ArrayList();

	/**
	 * Creates the single instance on the first call.
	 */
	public static ImageCache getInstance() {
		if (myInstance == null) {
			myInstance = new ImageCache();
		}
		return myInstance;
	}

	/**
	 * Writes a file only for type "0"; other types return null. The file name is what
	 * UrlHelper.getFragmentName returns for url, plus .png, so a name of abc gives imageDir +
	 * abc.png. If that name matches the start logo setting, the file goes to startLogoDir instead,
	 * and the files already there are deleted first so only the newest logo remains. An existing
	 * file at the path is not overwritten, and the path is returned either way.
	 */
	public String saveImageFile(String url, byte[] image, String type) {
		String res = null;
		if (type.equals("0")) {
			String logoName = UrlHelper.getFragmentName(url);
			String folder = ImageCache.imageDir;
			// the start logo goes to its own folder, which keeps only the current one
			if (SettingsStore.getInstance().getStartLogoBgValue().equals(logoName)) {
				folder = ReaderSettings.startLogoDir;
				File root = new File(folder);
				File[] logs = root.listFiles();
				if (null != logs) {
					for (int i = 0; i < logs.length; i++) {
						logs[i].delete();
					}
				}
			}
			res = folder + logoName + ".png";
			File tempfile = new File(res);
			if (!tempfile.exists()) {
				// Puts a .nomedia file in the folder before writing the image.
				FileUtils.createFile(folder, ".nomedia");
				FileUtils.writeBytes(image, folder, res);
			}
		}
		return res;
	}

	/**
	 * Type "1" is capped at 5 rows and type "0" at 99999. Each call removes at most one row: the
	 * file at column 3 (FilePath) of the first row in LastReadTime-ascending order.
	 */
	private void trimOldImages(String type) {
		// LastReadTime is stored as yyyy-MM-dd HH:mm:ss text, so ascending string order is also
		// oldest-first time order.
		Cursor result = this.mOpenHelper.database.query(
			"ImageSavedListV6",
			null,
			"Type=?",
			new String[]{type},
			null,
			null,
			"LastReadTime asc");

		// For example, a sixth type "1" row makes the count 6, which is over 5, so the oldest row
		// goes and five remain. Types other than "0" and "1" are never trimmed.
		if ((type.equals("0") &&
			result.getCount() > 99999)||
			(type.equals("1") &&
			result.getCount() > 5)){
			result.moveToFirst();
			// Removes both the table row and the file on disk.
			deleteSavedImage(result.getString(3),type);
		}
		result.close();
	}

	/**
	 * Returns UserId, UserPW and SID from the first tempUserInfo row, or null if the table is
	 * missing or empty. It then deletes every row, so the values can be read only once. Exceptions
	 * raised while reading are swallowed.
	 */
	public String[] takeTempUserInfo() {
	   String[] userInfo = null;
		if (this.hasTable("tempUserInfo")) {
			Cursor infos = this.mOpenHelper.database.query("tempUserInfo",
			        null, null, null, null, null, null);
			try {
				if (infos.getCount() > 0) {
					infos.moveToFirst();
					userInfo = new String[3];
					userInfo[0] = infos.getString(0);
					userInfo[1] = infos.getString(1);
					userInfo[2] = infos.getString(2);
					this.clearTempUserInfo();
				}
			} catch (Exception e) {

			} finally {
				infos.close();
			}
		}
		return userInfo;
	}

	/**
	 * Same one-shot read as takeTempUserInfo, applied to the single ka column.
	 */
	public String takeTempKaInfo(){
		String kaStr = null;
		if(this.hasTable("tempKAInfo")){
			Cursor infos = this.mOpenHelper.database.query("tempKAInfo",
			        null, null, null, null, null, null);
			try{
				if(infos.getCount() > 0){
					infos.moveToFirst();
					kaStr = infos.getString(0);
					this.clearTempKaInfo();
				}
			}catch(Exception e){
				
			}finally{
				infos.close();
			}
		}
		return kaStr;
	}
	
	/**
	 * Builds a record with page count 0, a null summary and flag 0; nothing is written to the
	 * database.
	 */
	public BookRecord newRecord(String bookName,String filePath,int bookType)
	{
		return new BookRecord(bookName,filePath,bookType,0,null,0);
	}

	/**
	 * Reads every bookmark row in descending TimeStr text order and copies the nine shared columns
	 * by index. The loop is bounded by getCount, so moveToNext never runs past the end. An empty
	 * table gives an empty list.
	 */
	public ArrayList listBookMarks() {
		ArrayList list = new ArrayList();

		Cursor results = this.mOpenHelper.database.query("BookMarkListV6",
		        null, null, null, null, null, "TimeStr desc");
		results.moveToFirst();

		for (int index = 0; index < results.getCount(); index++) {
			BookListEntry entry = new BookListEntry();
			entry.groupName = results.getString(0);
			entry.bookType = results.getInt(1);
			entry.bookName = results.getString(2);
			entry.percent = results.getString(3);
			entry.otherInfo1 = results.getString(4);
			entry.otherInfo2 = results.getString(5);
			entry.filePath = results.getString(6);
			entry.url = results.getString(7);
			entry.timeStr = results.getString(8);
			list.add(entry);
			results.moveToNext();
		}
		results.close();

		return list;
	}
	/**
	 * Uses the same column mapping as listBookMarks, but with no ordering, so rows come in
	 * whatever order the query returns them.
	 */
	public ArrayList listLastRead() {
		Cursor results = this.mOpenHelper.database.query("LastReadListV6",
		        null, null, null, null, null, null);

		ArrayList list = new ArrayList();
		
		results.moveToFirst();

		for (int index = 0; index < results.getCount(); index++) {
			BookListEntry entry = new BookListEntry();
			entry.groupName = results.getString(0);
			entry.bookType = results.getInt(1);
			entry.bookName = results.getString(2);
			entry.percent = results.getString(3);
			entry.otherInfo1 = results.getString(4);
			entry.otherInfo2 = results.getString(5);
			entry.filePath = results.getString(6);
			entry.url = results.getString(7);
			entry.timeStr = results.getString(8);
			list.add(entry);
			results.moveToNext();
		}
		results.close();
		
		return list;
	}
	// 根据type获取列表
	public List listBookBags(int mtype) {
		// The int is concatenated into the selection, so 2 gives BookBagType=2.
		List list = new ArrayList();

		Cursor results = this.mOpenHelper.database.query("BookBagListV6",
		        null, "BookBagType=" + mtype, null, null, null, null);
		results.moveToFirst();

		for (int index = 0; index < results.getCount(); index++) {
			BookListEntry entry = new BookListEntry();
			entry.groupName = results.getString(0);
			entry.bookType = results.getInt(1);
			entry.bookName = results.getString(2);
			entry.percent = results.getString(3);
			entry.otherInfo1 = results.getString(4);
			entry.otherInfo2 = results.getString(5);
			entry.filePath = results.getString(6);
			entry.url = results.getString(7);
			
			entry.timeStr = results.getString(8);

			list.add(entry);
			results.moveToNext();
		}
		results.close();
		return list;
	}

	public List listSavedImages() {
		Cursor results = this.mOpenHelper.database.query("ImageSavedListV6",
		        null, null, null, null, null, null);

		List list = new ArrayList();

		results.moveToFirst();
		int count = results.getCount();
		for (int index = 0; index < results.getCount(); index++) {
			// Each row becomes Id, LastReadTime, Type, FilePath and SaveTime, the same layout
			// saveImage adds to savedImages.
			String[] summary = { results.getString(0), results.getString(1),
			        results.getString(2), results.getString(3),
			        results.getString(4) };
			list.add(summary);
			results.moveToNext();
		}
		results.close();

		return list;
	}

	/**
	 * Type "0" is written through saveImageFile and type "1" to disguiseDir + id + .dis. Any other
	 * type writes no file and records a null path. A row keyed by path and type is added only if
	 * none exists, with LastReadTime set to the local time and SaveTime to epoch milliseconds.
	 * trimOldImages runs on every call, even when nothing was inserted.
	 */
	public void saveImage(String id, byte[] image, String type) {
		String _file = null;
		if (type.equals("0")) {
			_file = this.saveImageFile(id, image, type);	
		} else if (type.equals("1")) {
			_file = ImageCache.disguiseDir + id + ".dis";
			FileUtils.writeBytes(image,ImageCache.disguiseDir,_file);
		}
		
		Cursor result = this.mOpenHelper.database.query(
			"ImageSavedListV6",
			null,
			"FilePath=? and Type=?",
			new String[]{String.valueOf(_file), type},
			null,
			null,
			null);
		
		if (result.getCount() > 0) {
			result.close();
		} else {
			result.close();
			ContentValues initialValues = new ContentValues();
			initialValues.clear();
			initialValues.put("Id", id);
	        String timeNow = FileUtils.formatNow("yyyy-MM-dd HH:mm:ss");
			initialValues.put("LastReadTime",timeNow);
			initialValues.put("Type", type);
			initialValues.put("FilePath", _file);
			String saveTime = Long.toString(System.currentTimeMillis());
			initialValues.put("SaveTime",saveTime);
			this.mOpenHelper.database.insert("ImageSavedListV6", null, initialValues);
			initialValues.clear();
			// Keeps the in-memory list in step with the new row, using the same five-field layout.
			savedImages.add(new String[]{id,timeNow,type,_file,saveTime});
		}
		trimOldImages(type);
	}

	/**
	 * Appends a row; takeTempKaInfo later reads only the first row and then clears them all.
	 */
	public void saveTempKa(String ka){
		ContentValues cv = new ContentValues();
		cv.put("ka", ka);
		this.mOpenHelper.database.insert("tempKAInfo", null, cv);
	}
	
	/**
	 * Appends a row; takeTempUserInfo later reads only the first row and then clears the table.
	 */
	public void saveTempUserInfo(String UserId, String UserPW,String SID) {
		ContentValues cv = new ContentValues();
		cv.put("UserId", UserId);
		cv.put("UserPW", UserPW);
		cv.put("SID", SID);
		this.mOpenHelper.database.insert("tempUserInfo", null, cv);
	}

	public void clearTempUserInfo(){
		this.mOpenHelper.database.delete("tempUserInfo", null, null);
	}
	
	public void clearTempKaInfo(){
		this.mOpenHelper.database.delete("tempKAInfo", null, null);
	}

	public void clearLastRead() {

		this.mOpenHelper.database.delete("LastReadListV6", null, null);
	}

	public void clearBookMarks() {
		this.mOpenHelper.database.delete("BookMarkListV6", null, null);
	}
	// 清空全部书包与阅读记录
	public void clearAllLists() {
		// Empties the last-read, bookmark and book-bag tables; image rows and files are left in
		// place.
		this.clearLastRead();
		this.clearBookMarks();
		this.clearBookBags();
	}

	/**
	 * Deletes the BookMark and ReadHistroy files from app storage; no database rows are touched.
	 */
	public void clearBookMarkCache() {
		this.deleteLegacyFiles();
	}

	/**
	 * A null filename does nothing. Otherwise every row with this path and type is deleted, and
	 * then the file itself.
	 */
	public void deleteSavedImage(String filename,String type) {
		if (null != filename){
			this.mOpenHelper.database.delete("ImageSavedListV6", "FilePath=? and Type=?",
			        new String[]{filename, String.valueOf(type)});
			//删除图片
			FileUtils.deleteFile(filename);
		}
	}

	/**
	 * Counts sqlite_master tables with the trimmed name; a null name or any query failure gives
	 * false.
	 */
	public boolean hasTable(String tableName) {
		if (tableName == null) {
			return false;
		}
		boolean result = false;
		String sql = "select count(1) as c from sqlite_master where type ='table' and name =? ";
		Cursor cursor = null;
		try {
			cursor = this.mOpenHelper.database.rawQuery(sql, new String[]{tableName.trim()});
			// count(1) always returns exactly one row, and moveToNext steps onto it from before
			// the start.
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {

		}
		if (cursor != null) {
			cursor.close();
		}

		return result;
	}

	private void deleteLegacyFiles() {
		this.deleteCacheFile("BookMark");
		this.deleteCacheFile("ReadHistroy");
	}

	/**
	 * Checks for the file under the app's files directory, then deletes it by name through
	 * Context.deleteFile, which uses that same directory.
	 */
	public void deleteCacheFile(String key) {
		GGBookMini bookMini = GGBookMini.getInstance();
		String folder = bookMini.getFilesDir().getPath();
		File file = new File(folder + "/" + key);
		if (file.exists()) {
			bookMini.deleteFile(key);
		}
	}

	/**
	 * Deletes the bags of every BookBagType, not just one.
	 */
	public void clearBookBags() {
		this.mOpenHelper.database.delete("BookBagListV6", null, null);

	}
}
