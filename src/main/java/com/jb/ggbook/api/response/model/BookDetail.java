/*
 * Holds one book's listing data read from a server JSON object, plus a local selection flag. The
 * JSON constructor calls one parse method per key in a fixed order; each copies its value only
 * when the key is present and not null, so missing keys leave the Java defaults (0, 0f, null). All
 * steps share one try, so the first JSONException, such as a string where a number is expected, is
 * printed and stops every later step, leaving the fields after it at their defaults.
 */
package com.jb.ggbook.api.response.model;

import com.jb.ggbook.richtext.element.ImageElement;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDetail {

	// 书籍ID
	private int bookId;

	// 书名
	private String bookName;

	// 作者
	private String author;

	// 扩展图
	private ImageElement extra;

	// 浏览次数
	private int pageViews;

	// 摘要
	private String detail;

	// 状态
	private int status;

	// 来源
	private String source;

	// 类型
	private String type;

	// 价格
	private float price;

	// 是否订购
	private int isOrder;

	// 是否加入书签
	private int isBag;

	// 最新章节ID
	private int newestId;

	// 最新章节名
	private String newestName;

	// 最新更新时间
	private String newestTime;

	// 是否购买
	private int isBuy;

	// 该书总字数
	private int wordSum;

	// 总阅读次数
	private int readAllCount;

	// 匹配数
	private int matched;
	
	// 评论数
	private int commentCount;
	
	/**
	 * Selection state set through setSelected; it is never read from JSON and starts false.
	 */
	private boolean selected=false;

	/**
	 * Creates an empty record with every field at its default, for filling through the public
	 * setters.
	 */
	public BookDetail(){
		
	}
	public BookDetail(JSONObject json) {
		// With a null object no step runs and the record matches the no-arg constructor.
		if (json != null) {
			try {
				parseBookId(json);
				parseBookName(json);
				parseAuthor(json);
				// The image element is built from this same top-level object, not from a nested
				// key, and is created whether or not any image keys exist.
				parseExtra(json);
				parsePageViews(json);
				parseDetail(json);
				parseStatus(json);
				parseSource(json);
				parseType(json);
				parsePrice(json);
				parseIsOrder(json);
				parseIsBag(json);
				parseNewestId(json);
				parseNewestName(json);
				parseNewestTime(json);
				parseIsBuy(json);
				parseWordSum(json);
				parseReadAllCount(json);
				// matched and comcount are read last, so a bad value under any earlier key leaves
				// both at 0.
				parseMatched(json);
				parseCommentCount(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public int getBookId() {
		return bookId;
	}

	public void setBookId(int id) {
		this.bookId = id;
	}
	
	public String getBookName() {
		return bookName;
	}

	public void setBookName(String name) {
		this.bookName = name;
	}
	
	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public ImageElement getExtra() {
		return extra;
	}

	public void setExtra(ImageElement extra) {
		this.extra = extra;
	}

	public void setPageViews(int pageViews) {
		this.pageViews = pageViews;
	}
	
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		// replaceAll takes a regex, but § has no special meaning there, so each § becomes a line
		// break: "a§b§c" turns into a, b and c on three lines. A null argument throws
		// NullPointerException; the JSON path only calls this with the string getString returns.
		this.detail = detail.replaceAll("§", "\n");
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}
	public void setIsOrder(int isOrder) {
		this.isOrder = isOrder;
	}

	public void setIsBag(int isBag) {
		this.isBag = isBag;
	}
	
	public int getNewestId() {
		return newestId;
	}

	public void setNewestId(int newestId) {
		this.newestId = newestId;
	}

	public void setNewestName(String newestName) {
		this.newestName = newestName;
	}
	
	public String getNewestTime() {
		return newestTime;
	}

	public void setNewestTime(String newestTime) {
		this.newestTime = newestTime;
	}

	public int getIsBuy() {
		return isBuy;
	}
	
	public void setIsBuy(int isBuy) {
		this.isBuy = isBuy;
	}

	public void setWordSum(int wordSum) {
		this.wordSum = wordSum;
	}
	
	public int getWordSum() {
		return wordSum;
	}

	public int getReadAllCount() {
		return readAllCount;
	}

	public void setReadAllCount(int readAllCount) {
		this.readAllCount = readAllCount;
	}

	/**
	 * Private, so matched can only come from the "matched" key in the JSON constructor.
	 */
	private void setMatched(int matched) {
		this.matched = matched;
	}
	
	public int getMatched() {
		return matched;
	}

	public int getCommentCount() {
		return commentCount;
	}

	/**
	 * Private like setMatched; the comment count is set only from the "comcount" key.
	 */
	private void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void parseBookId(JSONObject json) throws JSONException {
		// Keys are lowercase without separators, and getInt throws JSONException for a value it
		// cannot read as a number, which ends the constructor's remaining steps.
		if (!json.isNull("bookid")) {
			setBookId(json.getInt("bookid"));
		}
	}

	public void parseBookName(JSONObject json) throws JSONException {
		if (!json.isNull("bookname")) {
			setBookName(json.getString("bookname"));
		}
	}
	
	public void parseAuthor(JSONObject json) throws JSONException {
		if (!json.isNull("author")) {
			setAuthor(json.getString("author"));
		}
	}

	public void parseExtra(JSONObject json) throws JSONException {
		setExtra(new ImageElement(json));
	}
	
	public void parsePageViews(JSONObject json) throws JSONException {
		if (!json.isNull("pv")) {
			// The page view count arrives under the short key "pv".
			setPageViews(json.getInt("pv"));
		}
	}
	
	public void parseDetail(JSONObject json) throws JSONException {
		if (!json.isNull("detail")) {
			setDetail(json.getString("detail"));
		}
	}
	
	public void parseStatus(JSONObject json) throws JSONException {
		if (!json.isNull("status")) {
			setStatus(json.getInt("status"));
		}
	}
	
	public void parseSource(JSONObject json) throws JSONException {
		if (!json.isNull("source")) {
			setSource(json.getString("source"));
		}
	}
	
	public void parseType(JSONObject json) throws JSONException {
		if (!json.isNull("type")) {
			setType(json.getString("type"));
		}
	}
	
	public void parsePrice(JSONObject json) throws JSONException {
		if (!json.isNull("price")) {
			// The JSON number is read as a double and narrowed to float, so a value like
			// 12.345678901 keeps only about seven significant digits.
			setPrice((float)json.getDouble("price"));
		}
	}
	
	public void parseIsOrder(JSONObject json) throws JSONException {
		if (!json.isNull("isorder")) {
			setIsOrder(json.getInt("isorder"));
		}
	}

	public void parseIsBag(JSONObject json) throws JSONException {
		if (!json.isNull("isbag")) {
			setIsBag(json.getInt("isbag"));
		}
	}
	
	public void parseNewestId(JSONObject json) throws JSONException {
		if (!json.isNull("newestid")) {
			setNewestId(json.getInt("newestid"));
		}
	}
	
	public void parseNewestName(JSONObject json) throws JSONException {
		if (!json.isNull("newestname")) {
			setNewestName(json.getString("newestname"));
		}
	}
	
	public void parseNewestTime(JSONObject json) throws JSONException {
		if (!json.isNull("newesttime")) {
			setNewestTime(json.getString("newesttime"));
		}
	}

	public void parseIsBuy(JSONObject json) throws JSONException {
		if (!json.isNull("isbuy")) {
			setIsBuy(json.getInt("isbuy"));
		}
	}
	
	public void parseWordSum(JSONObject json) throws JSONException {
		if (!json.isNull("wordsum")) {
			setWordSum(json.getInt("wordsum"));
		}
	}

	public void parseReadAllCount(JSONObject json) throws JSONException {
		if (!json.isNull("readallcount")) {
			setReadAllCount(json.getInt("readallcount"));
		}
	}
	
	private void parseCommentCount(JSONObject json) throws JSONException {
		if (!json.isNull("comcount")) {
			setCommentCount(json.getInt("comcount"));
		}
	}
	
	private void parseMatched(JSONObject json) throws JSONException {
		if (!json.isNull("matched")) {
			setMatched(json.getInt("matched"));
		}
	}
}
