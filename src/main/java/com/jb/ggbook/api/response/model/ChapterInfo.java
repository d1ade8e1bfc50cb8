/*
 * Holds one chapter or resource entry read from a JSON object: resource type and style, id, name,
 * author, summary, link, image data, click count, status, source, type, price, order number,
 * publish time, purchase and bookmark flags, word count, book name and volume name. The
 * constructor runs twenty-two private parse steps in declaration order; each copies its key only
 * when present and non-null, so absent keys leave 0, 0f or null. The only public setters are
 * setIsBuy and setIsBag. A JSONException at any step is printed and stops the later steps.
 */
package com.jb.ggbook.api.response.model;

import com.jb.ggbook.richtext.element.ImageElement;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterInfo {
	// 资源类型
	private int rType;

	// 资源类型样式
	private int rCss;

	/**
	 * 章节ID
	 */
	private int id;

	/**
	 * 章节名称
	 */
	private String name;

	/**
	 * 作者名称
	 */
	private String author;

	/**
	 * 摘要
	 */
	private String detail;

	/**
	 * 资源链接地址
	 */
	private String href;

	/**
	 * 扩展
	 */
	private ImageElement extra;

	/**
	 * 图片id
	 */
	private String picId;

	/**
	 * 图片地址
	 */
	private String picSrc;

	/**
	 * 章节的点击次数
	 */
	private int pageViews;

	/**
	 * 状态
	 */
	private int status;

	/**
	 * 来源
	 */
	private String source;

	/**
	 * 资源类别
	 */
	private String type;

	/**
	 * 价格
	 */
	private float price;

	/**
	 * 资源所在的序号
	 */
	private int number;

	/**
	 * 发布时间
	 */
	private String pubTime;

	/**
	 * 是否已经购买
	 */
	private int isBuy;

	/**
	 * 是否加入书签
	 */
	private int isBag;

	/**
	 * 该章节字数
	 */
	private int wordSum;
	
	/**
	 * 书籍名字
	 */
	private String bookName;

	/**
	 * 卷名称
	 */
	private String specName;
	
	public ChapterInfo(JSONObject json){
		// Null input skips all parsing, leaving every field at its default.
		if (json != null) {
		    try {
		    	parseRType(json);
		    	parseRCss(json);
		    	parseId(json);
		    	parseName(json);
		    	parseAuthor(json);
		    	parseDetail(json);
		    	parseHref(json);
		    	// The image element takes the whole chapter object, not a nested key, and is
		    	// created even when no image keys exist.
		    	parseExtra(json);
		    	parsePicId(json);
		    	parsePicSrc(json);
		    	parsePageViews(json);
		    	parseStatus(json);
		    	parseSource(json);
		    	parseType(json);
		    	parsePrice(json);
		    	parseNumber(json);
		    	parsePubTime(json);
		    	parseIsBuy(json);
		    	parseIsBag(json);
		    	parseWordSum(json);
		    	// bookname and specname go straight into their fields with no setter, and are
		    	// parsed last, so any earlier failure leaves both null.
		    	parseBookName(json);
		    	parseSpecName(json);
		    } catch (JSONException e) {
			    e.printStackTrace();
		    }
	    }
	}
	private void setPrice(float price) {
		this.price = price;
	}
	
	private void setExtra(ImageElement extra) {
		this.extra = extra;
	}
	private void setName(String name) {
		this.name = name;
	}
	private void setAuthor(String author) {
		this.author = author;
	}
	private void setRType(int rType) {
		this.rType = rType;
	}
	
	private void setDetail(String detail) {
		// Each § becomes a newline, so "first§second" turns into two lines; § is not a regex
		// metacharacter, so replaceAll treats it literally.
		this.detail = detail.replaceAll("§", "\n");
	}
	private void setRCss(int rCss) {
		this.rCss = rCss;
	}
	private void setHref(String href) {
		this.href = href;
	}
	private void setId(int id) {
		this.id = id;
	}
	private void setSource(String source) {
		this.source = source;
	}
	private void setPageViews(int pageViews) {
		this.pageViews = pageViews;
	}
	private void setType(String type) {
		this.type = type;
	}
	private void setStatus(int status) {
		this.status = status;
	}
	private void setPicId(String picId) {
		this.picId = picId;
	}
	private void setNumber(int number) {
		this.number = number;
	}
	private void setPicSrc(String picSrc) {
		this.picSrc = picSrc;
	}
	private void parseRType(JSONObject json) throws JSONException {
		// Keys are lowercase, e.g. "rtype" for rType; getInt throws JSONException for a
		// non-numeric value, which ends the constructor's remaining steps.
		if (!json.isNull("rtype")) {
			setRType(json.getInt("rtype"));
		}
	}
	
	private void parseRCss(JSONObject json) throws JSONException {
		if (!json.isNull("rcss")) {
			setRCss(json.getInt("rcss"));
		}
	}
	
	private void parseId(JSONObject json) throws JSONException {
		if (!json.isNull("id")) {
			setId(json.getInt("id"));
		}
	}
	
	private void parseName(JSONObject json) throws JSONException {
		if (!json.isNull("name")) {
			setName(json.getString("name"));
		}
	}

	private void parseAuthor(JSONObject json) throws JSONException {
		if (!json.isNull("author")) {
			setAuthor(json.getString("author"));
		}
	}
	
	private void parseDetail(JSONObject json) throws JSONException {
		if (!json.isNull("detail")) {
			setDetail(json.getString("detail"));
		}
	}
	
	private void parseHref(JSONObject json) throws JSONException {
		if (!json.isNull("href")) {
			setHref(json.getString("href"));
		}
	}
	
	private void parseExtra(JSONObject json) throws JSONException {
		setExtra(new ImageElement(json));
	}

	private void parsePicId(JSONObject json) throws JSONException {
		if (!json.isNull("picid")) {
			setPicId(json.getString("picid"));
		}
	}

	private void parsePicSrc(JSONObject json) throws JSONException {
		if (!json.isNull("picsrc")) {
			setPicSrc(json.getString("picsrc"));
		}
	}
	
	private void parsePageViews(JSONObject json) throws JSONException {
		// The click count arrives under the short key "pv".
		if (!json.isNull("pv")) {
			setPageViews(json.getInt("pv"));
		}
	}
	
	private void parseStatus(JSONObject json) throws JSONException {
		if (!json.isNull("status")) {
			setStatus(json.getInt("status"));
		}
	}
	
	private void parseSource(JSONObject json) throws JSONException {
		if (!json.isNull("source")) {
			setSource(json.getString("source"));
		}
	}
	
	private void parseType(JSONObject json) throws JSONException {
		if (!json.isNull("type")) {
			setType(json.getString("type"));
		}
	}
	
	private void parsePrice(JSONObject json) throws JSONException {
		if (!json.isNull("price")) {
			// Read as a double and narrowed to float, so only about seven significant digits
			// survive.
			setPrice((float)json.getDouble("price"));
		}
	}
	
	private void parseNumber(JSONObject json) throws JSONException {
		if (!json.isNull("number")) {
			setNumber(json.getInt("number"));
		}
	}
	
	private void parsePubTime(JSONObject json) throws JSONException {
		if (!json.isNull("pubtime")) {
			// The value passes through setPubTime, which trims it to at most ten characters.
			setPubTime(json.getString("pubtime"));
		}
	}

	private void parseIsBuy(JSONObject json) throws JSONException {
		if (!json.isNull("isbuy")) {
			setIsBuy(json.getInt("isbuy"));
		}
	}

	private void parseIsBag(JSONObject json) throws JSONException {
		if (!json.isNull("isbag")) {
			setIsBag(json.getInt("isbag"));
		}
	}
	
	private void parseWordSum(JSONObject json) throws JSONException {
		if (!json.isNull("wordsum")) {
			setWordSum(json.getInt("wordsum"));
		}
	}
	private void parseBookName(JSONObject json) throws JSONException {
		if (!json.isNull("bookname")) {
			bookName=json.getString("bookname");
		}
	}
	private void parseSpecName(JSONObject json) throws JSONException {
		if (!json.isNull("specname")) {
			specName=json.getString("specname");
		}
	}
	public int getRType() {
		return rType;
	}
	/**
	 * Public, unlike most setters here, so the purchase flag can be updated after parsing.
	 */
	public void setIsBuy(int isBuy) {
		this.isBuy = isBuy;
	}
	public int getRCss() {
		return rCss;
	}

	/**
	 * Public like setIsBuy, so the bookmark flag can also change after parsing.
	 */
	public void setIsBag(int isBag) {
		this.isBag = isBag;
	}
	public String getBookName() {
		return bookName;
	}
	
	public String getSpecName() {
		return specName;
	}
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAuthor() {
		return author;
	}

	public String getDetail() {
		return detail;
	}

	public String getHref() {
		return href;
	}

	public ImageElement getExtra() {
		return extra;
	}

	public int getStatus() {
		return status;
	}

	public String getSource() {
		return source;
	}

	public String getType() {
		return type;
	}

	public float getPrice() {
		return price;
	}

	public String getPicId() {
		return picId;
	}

	public int getNumber() {
		return number;
	}

	public String getPubTime() {
		return pubTime;
	}

	public int getIsBuy() {
		return this.isBuy;
	}

	public int getWordSum() {
		return wordSum;
	}

	/**
	 * Private; the word count comes only from the "wordsum" key.
	 */
	private void setWordSum(int wordSum) {
		this.wordSum = wordSum;
	}

	// 只保留前 10 个字符（日期部分）
	private void setPubTime(String pubTime) {
		// Math.min guards short input: a 16-character value keeps characters 0 to 9, while a
		// 7-character one is kept whole, because min(10, 7) is 7 and substring(0, 7) copies all of
		// it.
		this.pubTime = pubTime.substring(0, Math.min(10, pubTime.length()));
	}
	
	
}
