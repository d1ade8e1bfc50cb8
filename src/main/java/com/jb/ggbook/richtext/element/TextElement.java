/*
 * Holds a run of text parsed from JSON: the value, align, color, fontsize and bold flag. Layout
 * code later fills lines and rects. getSize and setState work on rects[0][0], so they need rects
 * to have been set first. Text is never hit-tested: matchesRange is always false and getLabel is
 * null.
 */
package com.jb.ggbook.richtext.element;

import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.page.PageElement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class 爆款图文——TEXT元素模型类
 */
public class TextElement implements Control, PageElement {
	private String text;
	/**
	 * Read with getLong, so color values larger than an int still fit.
	 */
	private long color;
	private int align;
	private int fontsize;
	private int boldFlag;
	public String[] lines = null;
	/**
	 * Stays null until layout code assigns it, and getSize and setState throw on access before
	 * then.
	 */
	public int[][] rects = null;//rects[0][0]存储x坐标
		
	public TextElement(JSONObject bcText) throws JSONException{
		if (null != bcText) {
			try {
				this.parseValue(bcText);
				this.parseAlign(bcText);
				this.parseColor(bcText);
				this.parseFontSize(bcText);
				this.parseBold(bcText);
			} catch (JSONException e) {
				// Any parse failure is reported with this fixed message in place of the original
				// exception.
				throw new JSONException("!!!!!BCText解释异常!!!!!");
			}
		}
	}
	
	@Override
	public int getType(){
		return 10001;
	}
	
	//无效方法 
	@Override
	public ImageElement getItem(int position){
		return null;
	}
	
	//无效方法 
	@Override
	public int getCount(){
		return 0;
	}
	
	@Override
	public String getLabel() {
		return null;
	}
	
	@Override
	public boolean matchesRange(int x,int y){
		return false;
	}
	
	@Override
	public int getIndex(){
		return align;
	}
	
	@Override
	public int getSize(){
		return rects[0][0];
	}
	
	@Override
	public void setState(int posX){
		rects[0][0] = posX;
	}
	
	
	/**--------------返回BCText元素各信息-----------------*/
	
	public String getText(){
		return this.text;
	}
	
	public long getColor(){
		return this.color;
	}

	public int getFontSize(){
		return this.fontsize;
	}
	
	public int getBoldFlag(){
		return this.boldFlag;
	}
	
	public boolean isBold() {
		// Only a flag of exactly 1 counts as bold. A flag of 0, 2 or any other value, or a missing
		// isbold key, gives false.
		return this.getBoldFlag() == 1;
	}
	/**---------------------------------------------------*/
	
	/**-----------------------解释BCText属性--------------------------------*/
	/**
	 * 解释BCTEXT的VALUE字段属性
	 */
	public void parseValue(JSONObject bcText) throws JSONException{
		if (!bcText.isNull("value")) {
			setText(bcText.getString("value"));
		}
	}
	
	/**
	 * 解释BCTEXT的align字段属性
	 */
	public void parseAlign(JSONObject bcText) throws JSONException{
		if (!bcText.isNull("align")) {
			setAlign(bcText.getInt("align"));
		}
	}
	
	/**
	 * 解释BCTEXT的fontsize字段属性
	 */
	public void parseFontSize(JSONObject bcText) throws JSONException{
		if (!bcText.isNull("fontsize")) {
			setFontSize(bcText.getInt("fontsize"));
		}
	}
	
	/**
	 * 解释BCTEXT的color字段属性
	 */
	public void parseColor(JSONObject bcText) throws JSONException{
		if (!bcText.isNull("color")) {
			setColor(bcText.getLong("color"));
		}
	}

	/**
	 * 解释BCTEXT的isbold字段属性
	 */
	public void parseBold(JSONObject bcText) throws JSONException {
		if (!bcText.isNull("isbold")) {
			setBold(bcText.getInt("isbold"));
		}
	}

	/*---------------------以下为set方法---------------------*/
	public void setColor(long color) {
		this.color = color;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setAlign(int align){
		this.align = align;
	}

	/**
	 * 设置字体大小
	 */
	public void setFontSize(int fontsize) {
		this.fontsize = fontsize;
	}
	
	public void setBold(int boldFlag) {
		this.boldFlag = boldFlag;
	}
}
