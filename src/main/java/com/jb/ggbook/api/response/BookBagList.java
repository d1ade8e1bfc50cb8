/*
 * Parses a bag-list JSON response into BookRecord entries plus a function id and paging counters.
 * The constructor decodes the bytes with the platform default charset, builds one JSONObject and
 * runs the four parse methods over it. Each parse method sets its field through the matching
 * setter only when the key is present and not JSON null, so absent keys leave 0 or a null list.
 */
package com.jb.ggbook.api.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jb.ggbook.api.response.model.BookRecord;
import com.jb.ggbook.richtext.element.ImageElement;
import com.jb.ggbook.protocol.Control;

/**
 * @Description: 书包书籍列表
 */
public class BookBagList implements Control {
	private int currentPage;/*正在寻找哪一页的内容*/
	private int funId;/*功能号*/
	private List items;/* 元素数据 */
	private int totalPage;/*总共多少页数*/

	public BookBagList(byte[] jsonbytes) 
	{
		try 
		{
			String jsonStr = new String(jsonbytes);
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(jsonStr);
				parseFunId(jsonObj);
				parseItems(jsonObj);
				parseTotalPage(jsonObj);
				parseCurrentPage(jsonObj);
			} catch (JSONException e) {
				// Whatever JSON error a parse step raised, including one from BookRecord, is
				// replaced by this fixed-message exception; the outer catch rethrows it without a
				// throws clause.
				throw new JSONException("!!!!!DCBookBagList解释JSON数据异常!!!!!");
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	public void setItems(List items) {
		this.items = items;
	}

	/**
	 * Builds a fresh ArrayList with one BookRecord per "datalist" element, in array order; an
	 * empty array gives an empty list, while a missing or null key leaves items untouched, so
	 * getItems can return null.
	 */
	public void parseItems(JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("datalist")) {
				JSONArray jsonArray = jsonObj.getJSONArray("datalist");
				List list = new ArrayList();
				BookRecord bookRecord = null;
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonChild = jsonArray.getJSONObject(i);
					bookRecord = new BookRecord(jsonChild);
					list.add(bookRecord);
				}
				setItems(list);
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	public void setFunId(int funId) {
		this.funId = funId;
	}

	public void parseFunId(JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("funid")) {
				setFunId(jsonObj.getInt("funid"));
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * 
	 *Description:获取书籍列表 
	 *@return List<BookRecord>
	 */
	public List getItems() {
		return items;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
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

	/**
	 * @return: int
	 * @Description: 获取总共多少页
	 * @see: com.jb.ggbook.api.response.BookBagList#getTotalPage()
	 */
	public int getTotalPage() {
		return totalPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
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

	/**
	 * @return: int
	 * @Description: 正在寻找哪一页的内容
	 * @see: com.jb.ggbook.api.response.BookBagList#getCurrentPage()
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Returns 0 regardless of items, and getItem returns null; the records are reached through
	 * getItems instead.
	 */
	public int getCount() {
		return 0;
	}

	public ImageElement getItem(int id) {
		return null;
	}

	/**
	 * Matches the 20017 case in ControlFactory.createFromBytes, which builds this class.
	 */
	public int getType() {
		return 20017;
	}

	// 不声明地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
