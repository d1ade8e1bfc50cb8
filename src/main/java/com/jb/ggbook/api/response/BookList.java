/*
 * Parses a book-list JSON response into paging data, a title, an index href and a list of
 * BookDetail entries, and exposes those entries through the Control interface. The constructor
 * decodes the bytes with the platform default charset and runs seven parse methods over one
 * JSONObject. Each parse method writes its field through a setter only when the key is present and
 * not JSON null. getCount and getItem then read the parsed list, so they return entries only when
 * "blist" was present.
 */
package com.jb.ggbook.api.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jb.ggbook.api.response.model.BookDetail;
import com.jb.ggbook.richtext.element.ImageElement;
import com.jb.ggbook.protocol.Control;

/**
 * @Description: 书籍列表对象
 */
public class BookList implements Control {
	private int currentPage;/*正在寻找哪一页的内容*/
	private int funId;/*功能号*/
	private String href; /* 索引地址 */
	private List items;/* 元素数据 */
	private String title;/*标题*/
	private int total;/*总共有多少条数据*/
	private int totalPage;/*总共多少页数*/

	/**
	 * Leaves items null, so getCount returns 0 until setItems is called.
	 */
	public BookList() {
	}

	public BookList(byte[] jsonbytes) {
		try 
		{
			String jsonStr = new String(jsonbytes);
			JSONObject jsonObj = null;
			try 
			{
				jsonObj = new JSONObject(jsonStr);
				parseHref(jsonObj);
				parseFunId(jsonObj);
				parseTitle(jsonObj);
				parseTotal(jsonObj);
				parseTotalPage(jsonObj);
				parseCurrentPage(jsonObj);
				parseItems(jsonObj);
			}
			catch (JSONException e) 
			{
				// Only a JSONException is replaced by this fixed-message one; any other exception
				// thrown by a parse step propagates unchanged.
				throw new JSONException("!!!!!DCBookList解释JSON数据异常!!!!!");
			}
		} 
		catch (JSONException e) 
		{
			throw sneakyThrow(e);
		}
	}

	public int getType() {
		// Matches the 20002 case in ControlFactory.createFromBytes.
		return 20002;
	}
	
	public int getCount() {
		// A response without "blist" leaves items null and counts 0; an empty array also counts 0.
		return null != items ? items.size() : 0;
	}
	
	public ImageElement getItem(int id) {
		// Expects 0 <= id < getCount(); outside that range, or with items null, the list access
		// throws. parseItems adds only BookDetail objects, so the cast holds unless setItems was
		// given a different list.
		return ((BookDetail)items.get(id)).getExtra();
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
	
	public void parseCurrentPage(JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("currentpage")) {
				setCurrentPage(jsonObj.getInt("currentpage"));
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}
	
	public void setItems(List items) {
		this.items = items;
	}
	
	/**
	 * Adds one BookDetail per "blist" element in array order; a missing or null key keeps the
	 * previous items, so a freshly built object stays null.
	 */
	public void parseItems(JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("blist")) {
				JSONArray jsonArray = jsonObj.getJSONArray("blist");
				List list = new ArrayList();
				BookDetail bookDetail = null;
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonChild = jsonArray.getJSONObject(i);
					bookDetail = new BookDetail(jsonChild);
					list.add(bookDetail);
				}
				setItems(list);
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * @return: String
	 * @Description: 获取链接地址
	 * @see: com.jb.ggbook.api.response.BookList#getHref()
	 */
	public String getHref()
	{
		return href;
	}
	
	/**
	 * @return: int
	 * @Description: 获取功能号
	 * @see: com.jb.ggbook.api.response.BookList#getFunId()
	 */
	public int getFunId()
	{
		return funId;
	}
	
	/**
	 * @return: String
	 * @Description: 获取标题
	 * @see: com.jb.ggbook.api.response.BookList#getTitle()
	 */
	public String getTitle()
	{
		return title;
	}
	
	/**
	 * @return: int
	 * @Description:获取总共有多少条数据
	 * @see: com.jb.ggbook.api.response.BookList#getTotal()
	 */
	public int getTotal()
	{
		return total;
	}
	
	/**
	 * @return: int
	 * @Description: 获取总共有多少页
	 * @see: com.jb.ggbook.api.response.BookList#getTotalPage()
	 */
	public int getTotalPage()
	{
		return totalPage;
	}
	
	/**
	 * @return: int
	 * @Description: 正在寻找第几页的数据
	 * @see: com.jb.ggbook.api.response.BookList#getCurrentPage()
	 */
	public int getCurrentPage()
	{
		return currentPage;
	}
	
	/**
	 * @return: List
	 * @Description: 获取书籍详细信息
	 * @see: com.jb.ggbook.api.response.BookList#getItems()
	 */
	public List getItems()
	{
		return items;
	}

	// 不声明地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Rethrows the same object; the return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}

}
