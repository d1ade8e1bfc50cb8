/*
 * Parses a directory-list JSON response for one book: its id, name, title, update time, paging
 * counters and the "dirlist" entries. The constructor decodes the bytes with the platform default
 * charset and runs nine parse methods over one JSONObject. Each parse method sets its field
 * through a setter only when the key is present and not JSON null. Its inner catch takes any
 * Exception, so every failure while parsing reaches the caller as a JSONException with a fixed
 * message.
 */
package com.jb.ggbook.api.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jb.ggbook.api.response.model.PayChannel;
import com.jb.ggbook.richtext.element.ImageElement;
import com.jb.ggbook.protocol.Control;

public class DirList implements Control 
{
	private int bookId;
	private String bookName;
	private int currentPage;
	/**
	 * Holds PayChannel objects built from "dirlist" elements; null until parseDirs finds that key.
	 */
	private List dirs;
	private String href;
	private String title;
	private int total;
	private int totalPage;
	private String updateTime;

	/**
	 * Leaves every field at its default, with dirs null.
	 */
	public DirList() {
	}

	public DirList(byte[] jsonbytes) 
	{
		try 
		{
			String jsonStr = new String(jsonbytes);
			JSONObject jsonObj = null;
			try 
			{
				jsonObj = new JSONObject(jsonStr);
				parseHref(jsonObj);
				parseBookId(jsonObj);
				parseBookName(jsonObj);
				parseTitle(jsonObj);
				parseTotal(jsonObj);
				parseTotalPage(jsonObj);
				parseCurrentPage(jsonObj);
				// Each step reads its own key, so reordering changes only which failure is met
				// first.
				parseUpdateTime(jsonObj);
				parseDirs(jsonObj);
			} catch (Exception e) {
				// Because Exception is caught rather than JSONException, runtime failures such as
				// those from the PayChannel constructor are also folded into this fixed-message
				// JSONException, which the outer catch rethrows undeclared.
				throw new JSONException("!!!!!DCDirList解释JSON数据异常!!!!!");
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}
	
	public int getType() {
		// Matches the 20004 case in ControlFactory.createFromBytes.
		return 20004;
	}
	
	/**
	 * Returns 0 regardless of dirs, and getItem returns null; the entries are read through
	 * getDirs.
	 */
	public int getCount() {
		return 0;
	}

	public ImageElement getItem(int id) {
		return null;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public void parseHref(JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("href")) {
				setHref(jsonObj.getString("href"));
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public void parseBookId(JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("bookid")) {
				setBookId(jsonObj.getInt("bookid"));
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public void parseBookName(JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("bookname")) {
				setBookName(jsonObj.getString("bookname"));
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void parseTitle(JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("title")) {
				setTitle(jsonObj.getString("title"));
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * @return: int
	 * @Description: 总条数
	 */
	public int getTotal() {
		return total;
	}

	public void parseTotal(JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("total")) {
				setTotal(jsonObj.getInt("total"));
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	/**
	 * @return: int
	 * @Description:总页数
	 * @see: com.jb.ggbook.api.response.DirList#getTotalPage()
	 */
	public int getTotalPage() {
		return totalPage;
	}

	public void parseTotalPage(JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("totalpage")) {
				setTotalPage(jsonObj.getInt("totalpage"));
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * @return: int
	 * @Description: 当前页数
	 * @see: com.jb.ggbook.api.response.DirList#getCurrentPage()
	 */
	public int getCurrentPage()
	{
		return currentPage;
	}
	
	public void parseCurrentPage(JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("currentpage")) {
				setCurrentPage(jsonObj.getInt("currentpage"));
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * @return: String
	 * @Description: 更新时间
	 */
	public String getUpdateTime() {
		return updateTime;
	}

	public void parseUpdateTime(JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("updatetime")) {
				// The update time is kept as the raw string; no date parsing happens here.
				setUpdateTime(jsonObj.getString("updatetime"));
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	public void setDirs(List dirs) {
		this.dirs = dirs;
	}

	/**
	 * Adds one PayChannel per element in array order; an empty array gives an empty list, and a
	 * missing key keeps dirs as it was.
	 */
	public void parseDirs(JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("dirlist")) {
				JSONArray jsonArray = jsonObj.getJSONArray("dirlist");
				List list = new ArrayList();
				PayChannel payChannel = null;
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonChild = jsonArray.getJSONObject(i);
					payChannel = new PayChannel(jsonChild);
					list.add(payChannel);
				}
				setDirs(list);
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * @return: List
	 * @Description: 书籍目录列表
	 * @see: com.jb.ggbook.api.response.DirList#getDirs()
	 */
	public List getDirs()
	{
		return dirs;
	}

	// 不声明地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The erased cast rethrows the original exception object without a throws clause.
		throw (T) thrown;
	}
}
