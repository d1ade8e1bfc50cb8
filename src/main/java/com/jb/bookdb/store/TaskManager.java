package com.jb.bookdb.store;

import android.database.Cursor;
import android.net.Uri;

import com.jb.bookdb.BookRecord;
import com.jb.ggbook.mini.GGBookMini;

import java.util.ArrayList;
import java.util.List;

/**
 * The older standalone reader's task list, read from that app's content provider (table "tasks":
 * Sid, Path, Name, Title, ReadingTitle, Percent and Kind: 0 shelf, 1 last read, 2 in progress).
 * Returns null when the older app is not installed.
 */
public class TaskManager {

	private static final Uri TASKS = Uri.parse("content://jb.activity.mbook.content/tasks");

	private static TaskManager instance;

	private String userId;
	private String userPw;
	private String kaPw;
	private String ka;

	public static TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	/** The account the tasks were read under. */
	public void setUser(String userId, String userPw, String kaPw) {
		this.userId = userId;
		this.userPw = userPw;
		this.kaPw = kaPw;
	}

	public void setKa(String ka) {
		this.ka = ka;
	}

	public List getTasks(int kind) {
		Cursor cursor = GGBookMini.getInstance().getContentResolver().query(TASKS,
				new String[] {"Sid", "Path", "Name", "Title", "ReadingTitle", "Percent"}, "Kind=?",
				new String[] {String.valueOf(kind)}, null);
		if (cursor == null) {
			return null;
		}
		List tasks = new ArrayList();
		while (cursor.moveToNext()) {
			Task task = new Task();
			task.sid = cursor.getString(0);
			task.path = cursor.getString(1);
			task.name = cursor.getString(2);
			task.title = cursor.getString(3);
			task.readingTitle = cursor.getString(4);
			task.percent = cursor.getString(5) == null ? "" : cursor.getString(5);
			tasks.add(task);
		}
		cursor.close();
		return tasks;
	}

	public List getLastReadTasks() {
		return getTasks(1);
	}

	public List getProgressTasks() {
		return getTasks(2);
	}

	public BookRecord createBook(String bookName, String filePath, int bookType) {
		return new BookRecord(bookName, filePath, bookType);
	}
}
