/*
 * Parses a chapter-content JSON response into book and chapter fields. The constructor decodes the
 * bytes with the platform default charset and runs eight parse methods over one JSONObject. Each
 * parse method sets its field through a setter only when the key is present and not JSON null, so
 * a missing key keeps 0 or null. JSON failures reach the caller as a JSONException carrying a
 * fixed message.
 */
package com.jb.ggbook.api.response;

import org.json.JSONException;
import org.json.JSONObject;

import com.jb.ggbook.richtext.element.ImageElement;
import com.jb.ggbook.protocol.Control;

public class BookContent implements Control
{
	private String bookName;
	private String pname;
	private String content;
	private String href;
	private String author;
	/**
	 * Starts at -1 and is not touched by the parsing; neither it nor version is read from the
	 * JSON.
	 */
	public int status = -1;
	public int version;
	private int bookId;
	private int pid;
	private int newest;

	/**
	 * Leaves every field at its default, with status still -1.
	 */
	public BookContent() 
	{
	}
	
	public BookContent(byte[] jsonbytes) 
	{
		try 
		{
			String jsonStr = new String(jsonbytes);
			JSONObject jsonObj = null;
			try 
			{
				jsonObj = new JSONObject(jsonStr);
				// The eight steps read independent keys, so their order only decides which failure
				// is hit first.
				parseHref(jsonObj);
				parseBookId(jsonObj);
				parseBookName(jsonObj);
				parseAuthor(jsonObj);
				parsePid(jsonObj);
				parsePname(jsonObj);
				parseNewest(jsonObj);
				parseContent(jsonObj);
			} 
			catch (JSONException e) 
			{
				// Whichever key failed, the caller receives this same message; the outer catch
				// rethrows it without a throws clause.
				throw new JSONException("!!!!!DCBookContent解释JSON数据异常!!!!!");
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Matches the 20007 case in ControlFactory.createFromBytes.
	 */
	public int getType() {
		return 20007;
	}
	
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
	
	public void setBookName(String bookName) {
		this.bookName = bookName;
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
	
	public String getBookName() {
		return bookName;
	}
	
	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setAuthor(String author) {
		this.author = author;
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
	
	public int getPid() {
		return pid;
	}
	
	/**
	 * The newest chapter number, which is the chapter count of the book so far.
	 */
	public int getChapterTotal() {
		return newest;
	}
	
	public void setNewest(int newest)
	{
		this.newest = newest;
	}
	
	public void setPname(String pname) {
		this.pname = pname;
	}
	
	public void parseAuthor(JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("author")) {
				setAuthor(jsonObj.getString("author"));
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}
	
	public String getPname() {
		return pname;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void parsePid( JSONObject jsonObj )
	{
		try 
		{
			if (!jsonObj.isNull("pid")) 
			{
				setPid(jsonObj.getInt("pid"));
			}
		} 
		catch (JSONException e) 
		{
			throw sneakyThrow(e);
		}
	}
	
	public String getContent() {
		return content;
	}
	
	public void parsePname(JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("pname")) {
				setPname(jsonObj.getString("pname"));
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}
	
	public void parseNewest( JSONObject jsonObj )
	{
		try
		{
			if (!jsonObj.isNull("newest"))
			{
				setNewest(jsonObj.getInt("newest"));
			}
		}
		catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}
	
	public void parseContent(JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("content")) {
				// String.replace swaps every occurrence, e.g. "ab" + (char)127 + "c" becomes "ab
				// c".
				setContent(jsonObj.getString("content").replace((char)127, ' '));// 将字符 127 替换为空格
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	// 不声明地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The erased cast lets the same exception object propagate unchanged out of methods that
		// declare no exceptions.
		throw (T) thrown;
	}
}
