/*
 * Moves data from an older installation into this app. Preference groups are read through the old
 * package's context and rewritten under the same names. Rows from an old content provider are
 * copied into V6 tables, and TaskManager task lists become BookRecord entries in BookStore.
 * migrateFromOldApp covers the preferences and returns false when the old package context cannot
 * be created. migrateAll covers the provider tables and then runs three task passes in a fixed
 * order; its row helpers share the database handle from the constructor and one ContentValues
 * buffer.
 */
package com.jb.ggbook.sync;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.jb.bookdb.BookRecord;
import com.jb.bookdb.BookStore;
import com.jb.bookdb.store.Task;
import com.jb.bookdb.store.TaskManager;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.UrlHelper;

import java.util.ArrayList;
import java.util.List;

public class DataMigrator
{
	
	/**
	 * Database that receives every inserted V6 row; obtained once in the constructor and used by
	 * all the row helpers.
	 */
	private com.jb.bookdb.store.DatabaseManager	dbHelper	= null;
	
	/**
	 * Supplies this app's preferences, the content resolver and the package context used to reach
	 * the old app.
	 */
	private Activity							activity	= null;
	
	public DataMigrator(Activity act)
	{
		activity = act;
		dbHelper = com.jb.bookdb.store.DatabaseManager.getInstance(activity);
	}
	
	/**
	 * Opens this app's own preference file of the given name with mode 0 (Context.MODE_PRIVATE).
	 */
	private SharedPreferences getPrefs(String key)
	{
		return activity.getSharedPreferences(key, 0);
	}
	
	private void copySettingsPrefs(SharedPreferences from, SharedPreferences to)
	{
		// The current system screen brightness replaces ReaderSettings.defaultBrightness as the
		// BGLight fallback when it can be read; it only matters if the old file has no BGLight
		// entry.
		int bright = ReaderSettings.defaultBrightness;
		try
		{
			bright = android.provider.Settings.System.getInt(GGBookMini.getInstance()
					.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
		}
		catch (Settings.SettingNotFoundException e)
		{
			e.printStackTrace();
		}
		// Only 5 and 7 are remapped below; the default 3 and every other value pass through
		// unchanged.
		int PreChapterNum = from.getInt("PreChapterNum", 3);
		// 旧版的5,7改为新版的4,5
		if (PreChapterNum == 5)
		{
			PreChapterNum = 4;
		}
		else if (PreChapterNum == 7)
		{
			PreChapterNum = 5;
		}
		
		// All keys are written in one editor and committed together, so each key keeps its old
		// value or takes the hard-coded default shown beside it.
		to.edit().putInt("FontSize", from.getInt("FontSize", 20))
				.putInt("PageTreeLen", from.getInt("PageTreeLen", 6))
				.putInt("DisplayImage", from.getInt("DisplayImage", 0))
				.putInt("DisplayImageWifi", from.getInt("DisplayImageWifi", 1))
				.putInt("IsTipNewUser", from.getInt("IsTipNewUser", 0))
				.putBoolean("FullScreen", from.getBoolean("FullScreen", false))
				.putInt("BGLight", from.getInt("BGLight", bright))
				.putInt("BGLightNight", from.getInt("BGLightNight", 26))
				.putInt("BookItemNums", from.getInt("BookItemNums", 0))
				.putInt("PreChapterNum", PreChapterNum)
				.putInt("CanvasMode", from.getInt("CanvasMode", 0))
				.putInt("skinid", from.getInt("skinid", 2))
				.putInt("webFontSpace", from.getInt("webFontSpace", 9))
				.putInt("keepScreenOn", from.getInt("keepScreenOn", 1))
				.putInt("RollSpeed", from.getInt("RollSpeed", 150))
				.putInt("MinFileSize", from.getInt("MinFileSize", 10))
				.putInt("IsSecondLogin", from.getInt("IsSecondLogin", 1))
				.putString("LastExitURL", from.getString("LastExitURL", ""))
				.putString("PageMode", from.getString("PageMode", "仿真翻页"))
				.putInt("issugd", from.getInt("issugd", 0)).commit();
	}
	
	private void copyUserPrefs(SharedPreferences from, SharedPreferences to)
	{
		// Copies the account strings, then reloads them through SettingsStore; the commit comes
		// before the reload.
		to.edit().putString("UserID", from.getString("UserID", ""))
				.putString("UserPW", from.getString("UserPW", ""))
				.putString("kaPW", from.getString("kaPW", ""))
				.putString("phoneNum", from.getString("phoneNum", ""))
				.putString("SID", from.getString("SID", ""))
				.putString("lastPhoneTime", from.getString("lastPhoneTime", ""))
				.putString("loginUrl",
						from.getString("loginUrl", ReaderSettings.defaultLoginUrl))
				.putString("RememberPW", from.getString("RememberPW", "0"))
				.putString("showAccount", from.getString("showAccount", ""))
				.commit();
		
		SettingsStore.getInstance().loadUserInfo();
		
		// TaskManager is given the user only when tempUserId is non-empty after the reload; an
		// empty or null id leaves it untouched.
		if (ReaderSettings.tempUserId != null && ReaderSettings.tempUserId.length() != 0)
		{
			TaskManager.getInstance().setUser(ReaderSettings.tempUserId, ReaderSettings.tempUserPw,
					ReaderSettings.tempKaPw);
		}
	}
	
	private void copyKaPrefs(SharedPreferences from, SharedPreferences to)
	{
		// A null default for KA means a missing old key is written as null, which
		// SharedPreferences.Editor treats the same as removing the key.
		to.edit().putString("KA", from.getString("KA", null))
				.putString("payKAcode", from.getString("payKAcode", "noKA"))
				.putBoolean("IsImei", from.getBoolean("IsImei", false))
				.commit();
		
		SettingsStore.getInstance().loadKa();
		
		// TaskManager receives the KA code only when the reload produced a non-null value.
		if (ReaderSettings.kaCode != null)
		{
			TaskManager.getInstance().setKa(ReaderSettings.kaCode);
		}
	}
	
	// -----Bookmark tables(bmi, bml)---------------------------------------------------
	private void migrateBookmarkInfo(Cursor cus, ContentValues cv)
	{
		cv.put("BookName", cus.getString(0));
		cv.put("FilePath", cus.getString(1));
		cv.put("BookMarkType", cus.getInt(2));
		
		cv.clear();
	}
	
	private void migrateBookmarkList(Cursor cus, ContentValues cv)
	{
		// Columns are read by position: 7 holds the URL (sid), 8 the TimeStr text and 9 the book
		// type; the rest are copied unchanged below.
		int booktype = cus.getInt(9);
		String sid = cus.getString(7);
		int chapnoFwi = 0, pageno = 0;
		boolean folded = false;
		
		String s = cus.getString(8);
		try
		{
			// A non-numeric or null TimeStr leaves chapnoFwi at 0, so it then adds nothing to fwi.
			chapnoFwi = Integer.parseInt(s);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if (1 == booktype)
		{
			pageno = UrlHelper.getIntParam(sid, "p");
			// A page of 0 is stored as 1.
			if (pageno == 0)
				pageno = 1;
			
			// 把老版的sid转换为新版格式
			int fwi = UrlHelper.getIntParam(sid, "ls");
			sid = UrlHelper.removeQueryParam(sid, "ls");
			sid = UrlHelper.replaceQueryParam(sid, "funid", 4009);
			sid = UrlHelper.putQueryParam(sid, "pver", ReaderSettings.appVersion);
			sid = UrlHelper.replaceHost(sid, ReaderSettings.host);
			// Worked example: TimeStr "300" and ls 2 give fwi 300 + 2 * 12000 = 24300. TimeStr is
			// then stored empty because its value now lives in fwi.
			if (fwi > 0)
			{
				// fwi = TimeStr中的值 + ls * 12000
				sid = UrlHelper.replaceQueryParam(sid, "fwi", chapnoFwi + fwi * 12000);
				folded = true;
			}
		}
		
		cv.put("GroupName", cus.getString(0));
		cv.put("BookType", cus.getInt(1));
		cv.put("BookName", cus.getString(2));
		cv.put("Percent", cus.getString(3));
		cv.put("OtherInfo1", cus.getString(4));
		// The computed page goes into OtherInfo2 for network books, and TimeStr is emptied only
		// when its value was folded into fwi.
		cv.put("OtherInfo2", 1 == booktype ? Integer.toString(pageno) : cus.getString(5));
		cv.put("FilePath", cus.getString(6));
		cv.put("URL", sid);
		cv.put("TimeStr", folded ? "" : s);
		cv.put("BookMarkType", booktype);
		
		dbHelper.database.insert("BookMarkListV6", null, cv);
		
		// The same ContentValues instance is reused for every row of every table, so it must be
		// cleared after each insert.
		cv.clear();
	}
	
	// bookbag tables(bbi, bbl)-----------------------------------------------
	private void migrateBookBagInfo(Cursor cus, ContentValues cv)
	{
		cv.put("BookBagName", cus.getString(0));
		cv.put("BookBagType", cus.getInt(1));
		
		cv.clear();
	}
	
	private void migrateBookBagList(Cursor cus, ContentValues cv)
	{
		// Network books (type 1) get the same URL rewrite as bookmarks, but ls is dropped without
		// being folded into fwi, and TimeStr is copied as is.
		int booktype = cus.getInt(9);
		String sid = cus.getString(7);
		
		if (1 == booktype)
		{
			// 把老版的sid转换为新版格式
			sid = UrlHelper.removeQueryParam(sid, "ls");
			sid = UrlHelper.replaceQueryParam(sid, "funid", 4009);
			sid = UrlHelper.putQueryParam(sid, "pver", ReaderSettings.appVersion);
			sid = UrlHelper.replaceHost(sid, ReaderSettings.host);
		}
		
		cv.put("GroupName", cus.getString(0));
		cv.put("BookType", cus.getInt(1));
		cv.put("BookName", cus.getString(2));
		cv.put("Percent", cus.getString(3));
		cv.put("OtherInfo1", cus.getString(4));
		cv.put("OtherInfo2", cus.getString(5));
		cv.put("FilePath", cus.getString(6));
		cv.put("URL", sid);
		cv.put("TimeStr", cus.getString(8));
		cv.put("BookBagType", booktype);
		
		dbHelper.database.insert("BookBagListV6", null, cv);
		
		cv.clear();
	}
	
	private void importTasks()
	{
		// Task list 0 is converted and bulk-inserted in one insertBooks call; null tasks are
		// skipped.
		@SuppressWarnings("unchecked")
		ArrayList<Task> tasks = (ArrayList<Task>) (TaskManager.getInstance()
				.getTasks(0));
		if (tasks != null)
		{
			ArrayList<BookRecord> books = new ArrayList<BookRecord>();
			for (Task task : tasks)
			{
				if (task != null)
				{
					books.add(toTaskEntry(task));
				}
			}
			BookStore.getInstance().insertBooks(books);
		}
	}
	
	/**
	 * Returns null, not 0, when the parameter is absent, empty or non-numeric, so the caller can
	 * tell a missing value from a real zero.
	 */
	private Integer parseIntParam(String param, String paramKey)
	{
		String timeStr = UrlHelper.getQueryParam(param, paramKey);
		Integer time = null;
		if (timeStr != null && timeStr.length() > 0)
		{
			try
			{
				time = Integer.parseInt(timeStr);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
				time = null;
			}
		}
		return time;
	}
	
	private BookRecord toTaskEntry(Task task)
	{
		// Converts one task into a BookRecord. Tasks whose sid starts with "http" become network
		// books; all others become local books typed by their file name.
		BookRecord book = null;
		if (null == task)
		{
			return book;
		}
		String sid = task.sid;
		String path = task.path;
		String name = task.name;
		String title = task.title;
		String readingTitle = task.readingTitle;
		
		float per = 0;
		String total = null != task.percent ? task.percent.trim() : null;
		
		// Progress text is trimmed, a trailing % is cut and the number is divided by 100; for
		// example "45.5%" becomes 0.455. An empty percent falls back to the per query parameter of
		// sid. Any parse failure, including a null percent, is caught and leaves per at 0.
		try
		{
			// 如果以%结尾，则去掉末尾的%
			if (null != total && total.endsWith("%"))
			{
				total = total.substring(0, total.length() - 1);
			}
			float max = Float.parseFloat((total.equals("") && null != task.sid) ? UrlHelper
					.getQueryParam(sid, "per") : total);
			// 转换成0到1之间的
			per = max / 100;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if (sid != null && task.sid.startsWith("http"))
		{
			// For network tasks, the p parameter goes into timeStr and the fwi parameter into
			// bookBagType. The record comes from TaskManager.createBook with the name prefixed by
			// "ggbooknet/".
			int chapno = UrlHelper.getIntParam(sid, "p");
			int booktype = UrlHelper.getIntParam(sid, "fwi");
			
			book = TaskManager.getInstance().createBook(path,
					"ggbooknet/" + name, 6);
			
			book.type = 1;
			book.url = title;
			book.timeStr = chapno;
			book.bookBagType = booktype;
			book.groupName = readingTitle;
			book.size = per;
		}
		else
		{
			// For local tasks, SId is the base offset. Formats 2 and 3 add cbs * 4096, so SId 100
			// and cbs 3 give 12388. Other formats keep SId alone.
			int fwi = UrlHelper.getIntParam(sid, "SId");
			int chapno = UrlHelper.getIntParam(sid, "cbs");
			int type = com.jb.book.render.BookRenderer.getFormatFromName(task.name);
			
			if (type == 2)
			{
				// (chapno * 4096 + fwi)
				fwi += chapno * 4096;
			}
			else if (type == 3)
			{
				fwi += chapno * 4096;
			}
			
			book = new BookRecord(path, name, type);
			book.url = title;
			book.timeStr = -10;
			book.pageIndex = -1;
			book.bookBagType = fwi;
			book.groupName = readingTitle;
			book.size = per;
		}
		
		return book;
	}
	
	private void restoreTaskStates()
	{
		@SuppressWarnings("unchecked")
		List<Task> tasks = (List<Task>) (TaskManager.getInstance()
				.getLastReadTasks());
		if (tasks != null)
		{
			List<BookRecord> books = new ArrayList<BookRecord>();
			for (Task task : tasks)
			{
				if (task != null)
				{
					books.add(toTaskEntry(task));
				}
			}
			
			for (BookRecord book : books)
			{
				BookRecord record = BookStore.getInstance().getBookByPath(book.filePath);
				if (record == null)
				{
					int id = BookStore.getInstance().saveBook(book);
					BookStore.getInstance().updateLastRead(id);
				}
				else
				{
					BookStore.getInstance().updateLastRead(record.id);
				}
			}
		}
	}
	
	private void migrateLastRead(Cursor cus, ContentValues cv)
	{
		// Same URL rewrite as bookmarks, but ls is added to the fwi already in the URL instead of
		// to TimeStr. For example, fwi 500 and ls 1 give 500 + 12000 = 12500. A missing or
		// non-numeric fwi counts as 0.
		int booktype = cus.getInt(9);
		String sid = cus.getString(7);
		
		if (1 == booktype)
		{
			// 把老版的sid转换为新版格式
			int fwi = UrlHelper.getIntParam(sid, "ls");
			sid = UrlHelper.removeQueryParam(sid, "ls");
			sid = UrlHelper.replaceQueryParam(sid, "funid", 4009);
			sid = UrlHelper.putQueryParam(sid, "pver", ReaderSettings.appVersion);
			sid = UrlHelper.replaceHost(sid, ReaderSettings.host);
			if (fwi > 0)
			{
				// fwi = 原fwi + ls * 12000
				Integer oldFwi = parseIntParam(sid, "fwi");
				sid = UrlHelper.replaceQueryParam(sid, "fwi", (oldFwi == null ? 0 : oldFwi.intValue())
						+ fwi * 12000);
			}
		}
		
		cv.put("GroupName", cus.getString(0));
		cv.put("BookType", cus.getInt(1));
		cv.put("BookName", cus.getString(2));
		cv.put("Percent", cus.getString(3));
		cv.put("OtherInfo1", cus.getString(4));
		cv.put("OtherInfo2", cus.getString(5));
		cv.put("FilePath", cus.getString(6));
		cv.put("URL", sid);
		cv.put("TimeStr", cus.getString(8));
		cv.put("LastReadType", booktype);
		
		dbHelper.database.insert("LastReadListV6", null, cv);
		
		cv.clear();
	}
	
	private Context getOldContext()
	{
		// CONTEXT_IGNORE_SECURITY allows loading the other package's context. Any failure yields
		// null, which callers treat as nothing to migrate.
		Context ctx = null;
		try
		{
			ctx = activity.createPackageContext("jb.activity.mbook0",
					Context.CONTEXT_IGNORE_SECURITY);
		}
		catch (Exception e)
		{
			// the old app is not installed
		}
		return ctx;
	}
	
	public boolean migrateFromOldApp()
	{
		// Copies three preference groups in order: reader settings, user account, then KA. Both
		// sides use the same file names. Returns true once all three copies have run.
		Context ctx = getOldContext();
		if (null == ctx)
		{
			return false;
		}
		
		SharedPreferences spf = ctx.getSharedPreferences("LocalSetting", 1);
		copySettingsPrefs(spf, getPrefs("LocalSetting"));
		
		spf = ctx.getSharedPreferences("UserInfo", 1);
		copyUserPrefs(spf, getPrefs("UserInfo"));
		
		spf = ctx.getSharedPreferences("KA", 1);
		SharedPreferences spf1 = getPrefs("KA");
		copyKaPrefs(spf, spf1);
		spf1.getString("KA", null);
		
		return true;
	}
	
	private void migrateImageSaved(Cursor cus, ContentValues cv)
	{
		// Five columns are copied by position, all read and stored as strings.
		cv.put("Id", cus.getString(0));
		cv.put("LastReadTime", cus.getString(1));
		cv.put("Type", cus.getString(2));
		cv.put("FilePath", cus.getString(3));
		cv.put("SaveTime", cus.getString(4));
		
		dbHelper.database.insert("ImageSavedListV6", null, cv);
		
		cv.clear();
		
	}
	
	private void migrateUserInfo(Cursor cus, ContentValues cv)
	{
		// Copies a stored account row (id, password, remember flag) by position into
		// UserInfoListV6.
		cv.put("UserId", cus.getString(0));
		cv.put("UserPW", cus.getString(1));
		cv.put("rememberPW", cus.getString(2));
		
		dbHelper.database.insert("UserInfoListV6", null, cv);
		
		cv.clear();
		
	}
	
	private void migrateServerUrls(Cursor cus, ContentValues cv)
	{
		// Each row holds just one server URL, copied from column 0.
		cv.put("ServerUrl", cus.getString(0));
		
		dbHelper.database.insert("ServerUrlListV6", null, cv);
		
		cv.clear();
		
	}
	
	// ALL ---------------------------------------------
	public void migrateAll()
	{
		// Walks the old provider's tables in a fixed order: lr, bmi, bml, bbi, bbl, svs, urs and
		// imgs. Each block queries one path, steps through count rows with moveToFirst and
		// moveToNext, then closes the cursor. A null cursor skips that table. The task passes run
		// last.
		ContentValues cv = new ContentValues();
		Cursor cus;
		
		// lr---------------------------------------------
		Uri uri = Uri.parse("content://jb.activity.mbook.content/lr");
		cus = activity.getContentResolver().query(uri, null,
				null, null, null);
		if (null != cus)
		{
			int count = cus.getCount();
			// With zero rows, count is 0 and the loop body never runs, so the result of
			// moveToFirst on an empty cursor is not relied on.
			cus.moveToFirst();
			for (int i = 0; i < count; i++)
			{
				migrateLastRead(cus, cv);
				cus.moveToNext();
			}
			
			cus.close();
		}
		
		// bmi---------------------------------------------
		uri = Uri.parse("content://jb.activity.mbook.content/bmi");
		cus = activity.getContentResolver().query(uri, null, null,
				null, null);
		if (null != cus)
		{
			int count = cus.getCount();
			
			cus.moveToFirst();
			
			for (int i = 0; i < count; i++)
			{
				migrateBookmarkInfo(cus, cv);
				cus.moveToNext();
			}
			
			cus.close();
		}
		
		// bml---------------------------------------------
		uri = Uri.parse("content://jb.activity.mbook.content/bml");
		cus = activity.getContentResolver().query(uri, null, null,
				null, null);
		if (null != cus)
		{
			int count = cus.getCount();
			cus.moveToFirst();
			for (int i = 0; i < count; i++)
			{
				migrateBookmarkList(cus, cv);
				cus.moveToNext();
			}
			
			cus.close();
		}
		
		// bbi
		uri = Uri.parse("content://jb.activity.mbook.content/bbi");
		cus = activity.getContentResolver().query(uri, null, null,
				null, null);
		if (null != cus)
		{
			int count = cus.getCount();
			cus.moveToFirst();
			for (int i = 0; i < count; i++)
			{
				
				migrateBookBagInfo(cus, cv);
				cus.moveToNext();
			}
			
			cus.close();
		}
		
		// bbl
		uri = Uri.parse("content://jb.activity.mbook.content/bbl");
		cus = activity.getContentResolver().query(uri, null, null,
				null, null);
		if (null != cus)
		{
			int count = cus.getCount();
			cus.moveToFirst();
			for (int i = 0; i < count; i++)
			{
				migrateBookBagList(cus, cv);
				cus.moveToNext();
			}
			
			cus.close();
		}
		
		// svs---------------------------------------------
		uri = Uri.parse("content://jb.activity.mbook.content/svs");
		cus = activity.getContentResolver().query(uri, null, null,
				null, null);
		if (null != cus)
		{
			int count = cus.getCount();
			cus.moveToFirst();
			for (int i = 0; i < count; i++)
			{
				migrateServerUrls(cus, cv);
				cus.moveToNext();
			}
			
			cus.close();
		}
		
		// urs---------------------------------------------
		uri = Uri.parse("content://jb.activity.mbook.content/urs");
		cus = activity.getContentResolver().query(uri, null, null,
				null, null);
		if (null != cus)
		{
			int count = cus.getCount();
			cus.moveToFirst();
			for (int i = 0; i < count; i++)
			{
				migrateUserInfo(cus, cv);
				cus.moveToNext();
			}
			
			cus.close();
		}
		
		// imgs---------------------------------------------
		uri = Uri.parse("content://jb.activity.mbook.content/imgs");
		cus = activity.getContentResolver().query(uri, null, null,
				null, null);
		if (null != cus)
		{
			int count = cus.getCount();
			cus.moveToFirst();
			for (int i = 0; i < count; i++)
			{
				migrateImageSaved(cus, cv);
				cus.moveToNext();
			}
			
			cus.close();
		}
		
		// TaskState
		importTasks();
		restoreTaskStates();
		syncTaskProgress();
		
	}
	
	
	private void syncTaskProgress()
	{
		@SuppressWarnings("unchecked")
		List<Task> tasks = (List<Task>) (TaskManager.getInstance()
				.getProgressTasks());
		if (tasks != null)
		{
			List<BookRecord> books = new ArrayList<BookRecord>();
			for (Task task : tasks)
			{
				if (task != null)
				{
					books.add(toTaskEntry(task));
				}
			}
			
			for (BookRecord book : books)
			{
				BookRecord record = BookStore.getInstance().getBookByPath(book.filePath);
				if (record == null)
				{
					record = book;
					int id = BookStore.getInstance().upsertBook(record);
					BookStore.getInstance().updateReadingProgress(id, book.url, book.timeStr,
							book.bookBagType, book.size, book.pageIndex);
				}
				else
				{
					BookStore.getInstance().updateReadingProgress(record.id, book.url,
							book.timeStr, book.bookBagType, book.size, book.pageIndex);
				}
			}
		}
	}
}
