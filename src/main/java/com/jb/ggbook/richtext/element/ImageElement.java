/*
 * Holds an image parsed from JSON: its id, source, align, href, raw width and height strings,
 * isdown, length, and the title, name and extra text. Layout code sets the public width, height,
 * posX and posY, and matchesRange uses them to hit-test only when href is non-empty. The image is
 * its own single item, so getItem returns this and getCount returns 1. ButtonElement builds one of
 * these from its own JSON object.
 */
package com.jb.ggbook.richtext.element;

import android.graphics.drawable.Drawable;

import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.page.PageElement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class 爆款图文——IMAGE元素模型类
 */

public class ImageElement implements Control, PageElement {
	
	//图片字段属性值
	private String imageId;
	private String src;
	private int align;
	private String href;
	/**
	 * These are the raw strings from the JSON. Hit testing uses width and height instead.
	 */
	private String widthAttr;
	private String heightAttr;
	private int isDown;
	private int length;
	/**
	 * Text of the item the image stands for (the same JSON object): its title, name and extra line.
	 */
	private String title;
	private String name;
	private String extra;
	/**
	 * Stays null until other code assigns a loaded drawable.
	 */
	public Drawable drawable = null;
	
	//图片在item中的位置大小
	public int width;
	public int height;
	public int posX;
	public int posY;
    public int spacing;
    public int flags;
	
	public ImageElement(){
	}
	
	/**
	 * Builds an image without JSON, setting only the id, source and isDown.
	 */
	public ImageElement(String imgId, String src,int isDown){
		this.setImageId(imgId);
		this.setSrc(src);
		this.setIsDown(isDown);
	}
	
	/**
	 * There is no null check here, unlike the other elements. A null argument makes parseId throw
	 * NullPointerException, which the catch for JSONException does not wrap.
	 */
	public ImageElement(JSONObject bcImage) throws JSONException{
		try {
			this.parseId(bcImage);
			this.parseSrc(bcImage);
			this.parseLength(bcImage);
			this.parseIsDown(bcImage);
			this.parseWidth(bcImage);
			this.parseHeight(bcImage);
			this.parseAlign(bcImage);
			this.parseHref(bcImage);
			// optString with a null fallback lets these three keys be missing without throwing.
			this.title = bcImage.optString("title", null);
			this.name = bcImage.optString("name", null);
			this.extra = bcImage.optString("extra", null);
		} catch (JSONException e) {
			throw new JSONException("!!!!!BCImage解释异常!!!!!");
		}
	}
	
	@Override
	public int getType(){
		return 10003;
	}
	
	@Override
	public ImageElement getItem(int position){
		// Ignores position and always returns this image.
		return this;
	}
	
	@Override
	public int getCount(){
		return 1;
	}
	
	@Override 
	public int getIndex() {
		return align;
	}
	
	@Override
	public int getSize(){
		return posX;
	}
	
	@Override
	public void setState(int posX){
		this.posX = posX;
	}
	
	@Override
	public String getLabel(){
		return href;
	}
	
	@Override
	public boolean matchesRange(int x,int y){
		// Needs a non-empty href. The bounds are strict on all four edges, so with posY 0 and
		// height 30, only y values 1 to 29 match.
		if( null != href && 0 != href.length()){
			if( posX < x && x < posX + width 
					&& posY < y && y < posY + height ){
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * 解释ID字段属性
	 */
	public void parseId(JSONObject bcImage) throws JSONException{
		// imgid wins over id when both are present. If neither key is present, imageId keeps its
		// earlier value.
		if (!bcImage.isNull("imgid")) {
			setImageId(bcImage.getString("imgid"));
		}
		else if (!bcImage.isNull("id")) {
			setImageId(bcImage.getString("id"));
		}
	}
	
	/**
	 * 解释SRC字段属性
	 */
	public void parseSrc(JSONObject bcImage) throws JSONException{
		// imgsrc wins over src in the same way, and with neither present src is unchanged.
		if (!bcImage.isNull("imgsrc")) {
			setSrc(bcImage.getString("imgsrc"));
		}
		else if (!bcImage.isNull("src")) {
			setSrc(bcImage.getString("src"));
		}
	}
	
	/**
	 * 解释width字段属性
	 */
	public void parseWidth(JSONObject bcImage) throws JSONException{
		if (!bcImage.isNull("width")) {
			setWidthAttr(bcImage.getString("width"));
		}
	}
	
	/**
	 * 解释height字段属性
	 */
	public void parseHeight(JSONObject bcImage) throws JSONException{
		if (!bcImage.isNull("height")) {
			setHeightAttr(bcImage.getString("height"));
		}
	}
	
	
	/**
	 * 解释align字段属性
	 */
	public void parseAlign(JSONObject bcImage) throws JSONException{
		if (!bcImage.isNull("align")) {
			setAlign(bcImage.getInt("align"));
		}
	}
	
	/**
	 * 解释HREF字段属性
	 */
	public void parseHref(JSONObject bcImage) throws JSONException{
		if (!bcImage.isNull("href")) {
			setHref(bcImage.getString("href"));
		}
	}
	
	/**
	 * 解释length字段属性
	 */
	public void parseLength(JSONObject bcImage) throws JSONException{
		if (!bcImage.isNull("length")) {
			setLength(bcImage.getInt("length"));
		}
	}
	
	/**
	 * 解释isdown字段属性
	 */
	public void parseIsDown(JSONObject bcImage) throws JSONException{
		if (!bcImage.isNull("isdown")) {
			setIsDown(bcImage.getInt("isdown"));
		}
	}
	
	/**
	 * 获取Image的各字段属性
	 */
	public String getImageId(){
		
		return this.imageId;
	}
	
	public String getTitle(){
		return title;
	}

	public String getName(){
		return name;
	}

	public String getExtra(){
		return extra;
	}

	public String getWidthAttr(){
		
		return this.widthAttr;
	}
	
	public String getHeightAttr(){
		
		return this.heightAttr;
	}

	
	/*---------------------------------------设置BCImage元素信息---------------------------------*/
	public void setImageId(String id){
		this.imageId = id;
	}
	
	public void setWidthAttr(String width){
		this.widthAttr = width;
	}

	public void setHeightAttr(String height){
		this.heightAttr = height;
	}

	public void setAlign(int align){
		this.align = align;
	}
	
	public void setHref(String href){
		this.href = href;
	}
	
	public void setLength(int length){
		this.length = length;
	}
	
	public void setSrc(String src){
		this.src = src;
	}
	
	/**
	 * 设置图片状态
	 */
	public void setIsDown(int isDown){
		this.isDown = isDown;
	}
	/*--------------------------------------END-----------------------------------*/
}
