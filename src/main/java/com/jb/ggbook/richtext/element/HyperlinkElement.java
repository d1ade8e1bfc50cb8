/*
 * Models a text link parsed from JSON (value, align, fontsize and href). Layout code later fills
 * texts, lineHeight and rects, with one rect row per laid-out line. matchesRange tests the point
 * against each row. getSize and setState go through rects[0][0], so rects must hold at least one
 * row before either is called.
 */
package com.jb.ggbook.richtext.element;

import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.page.PageElement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class 爆款图文——Hyperlink元素模型类
 */

public class HyperlinkElement implements Control, PageElement {
	private String text;//超链接内容
	private String href;	
	private int align;
	private int fontsize;
	public int lineHeight; 
	public String[] texts = null;
	public int[][] rects = null;//按行存储的区域，rects[i][0,1,2] == [x,y,width]
	
	/**
	 * Leaves every field at its default, including null rects, so the caller has to fill the
	 * fields through the setters and public fields.
	 */
	public HyperlinkElement(){
		
	}
	
	public HyperlinkElement(JSONObject bcHyperlink) throws JSONException{
		if (null != bcHyperlink) {
			try {
				this.parseValue(bcHyperlink);
				this.parseAlign(bcHyperlink);
				this.parseFontSize(bcHyperlink);
				this.parseHref(bcHyperlink);
			} catch (JSONException e) {
				throw new JSONException("!!!!!BCHyperlink解释异常!!!!!");
			}
		}
	}

	@Override
	public int getType(){
		return 10002;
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
	public int getIndex(){
		return align;
	}

	
	@Override
	public int getSize(){
		// Needs rects to be non-null with at least one row, or the array access throws.
		return rects[0][0];
	}
	
	@Override
	public void setState(int posX){
		rects[0][0] = posX;
	}
	
	
	@Override
	public String getLabel(){
		return href;
	}

	@Override
	public boolean matchesRange(int x,int y){
		int rows =0;
		int columns = 0;
		if( null != href && 0 != href.length() ){
		    // The box height for every row is lineHeight + fontsize. The top is rects[i][1] minus
		    // the font size, so the stored y is treated as the baseline. Example: y 100, fontsize
		    // 20, lineHeight 8 gives a box running from 80 to 108, both edges exclusive.
		    rows = lineHeight + fontsize;
			columns = rects.length;
			// Returns on the first row that contains the point, and an empty rects never matches.
			for(int i = 0; i < columns; i++){
				int posX = rects[i][0];				
				int posY = rects[i][1] - getFontSize();
				int width = rects[i][2]; 
				if(posX < x && x < posX + width && posY < y && y < posY + rows){
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * 解释BCHYPERLINK的value字段
	 */
	public void parseValue(JSONObject bcHyperlink) throws JSONException{
		if (!bcHyperlink.isNull("value")) {
			setText(bcHyperlink.getString("value"));
		}
	}
	
	/**
	 * 解释BCHYPERLINK的align字段
	 */
	public void parseAlign(JSONObject bcHyperlink) throws JSONException{
		if (!bcHyperlink.isNull("align")) {
			setAlign(bcHyperlink.getInt("align"));
		}
	}
	/**
	 * 解释BCHYPERLINK的fontsize字段
	 */
	public void parseFontSize(JSONObject bcHyperlink) throws JSONException{
		if (!bcHyperlink.isNull("fontsize")) {
			setFontSize(bcHyperlink.getInt("fontsize"));
		}
	}
	/**
	 * 解释BCHYPERLINK的href字段
	 */
	public void parseHref(JSONObject bcHyperlink) throws JSONException{
		if (!bcHyperlink.isNull("href")) {
			setHref(bcHyperlink.getString("href"));
		}
	}
	/**
	 * 获取超链接字段属性值
	 */
	public String getText(){
		
		return this.text;
	}
	public int getFontSize(){
		
		return this.fontsize;
	}
	
	
	/*---------------------以下为set方法---------------------*/
	public void setText(String text) {
		this.text = text;
	}

	public void setAlign(int align){
		this.align = align;
	}

	/*
	 * 设置字体大小
	 */
	public void setFontSize(int fontsize) {
		this.fontsize = fontsize;
	}
	/*
	 * 设置文本链接href
	 */
	public void setHref(String href) {
		this.href = href;
	}
}
