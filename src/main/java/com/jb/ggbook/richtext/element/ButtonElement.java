/*
 * Builds a button model from one JSON object: the constructor runs each parse method, and most of
 * them copy a key only when it is present and not null. parseImage always builds an ImageElement
 * from the same object, so the image reads the same keys. Layout code fills the public posX, posY,
 * width and height, and matchesRange hit-tests against them. Of the Control methods, getIndex
 * returns align, getSize and setState read and write posX, and getLabel returns href, while
 * getLabel2 returns the value text.
 */
package com.jb.ggbook.richtext.element;

import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.page.PageElement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class 爆款图文——BUTTON元素模型类
 */

public class ButtonElement implements Control, PageElement {

	/**
	 * Built by parseImage from the same JSON object as the button, so keys such as width, height,
	 * align and href are read into it as well.
	 */
	private ImageElement image;//按钮图片类
	
	//按钮字段值
	private String value;
	private int align;
	private String href;
	private int fontsize;
	private String widthAttr;
	private String heightAttr;
    public int posX;
	public int width;
	public int height;
	public int posY;
    public int spacing;
    public int margin;
    public int padding;
    public int flags;
	
	/**
	 * A null argument leaves every field at its Java default. A JSONException from any parse step
	 * is replaced by a new one with a fixed message, so the failing key is not reported.
	 */
	public ButtonElement(JSONObject bcButton) throws JSONException{
		if (null != bcButton) {
			try {
				this.parseValue(bcButton);
				this.parseAlign(bcButton);
				this.parseImage(bcButton);
				this.parseFontSize(bcButton);	
				this.parseHref(bcButton);
				this.parseWidth(bcButton);
				this.parseHeight(bcButton);
			} catch (JSONException e) {
				throw new JSONException("!!!!!BCButton解释异常!!!!!");
			}
		}
	}
	
	@Override
	public int getType(){
		return 10004;
	}
	
	@Override
	public ImageElement getItem(int position){
		return image;
	}

	@Override
	public int getCount(){
		return 1;
	}

	@Override 
	public int getIndex(){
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
		// Only a button with a non-empty href can be hit. The bounds are strict: with posX 10 and
		// width 50, x values 11 to 59 match, but 10 and 60 do not.
		if(null != href && 0 != href.length()){
			if( posX < x && x < posX + width 
					&& posY < y && y < posY + height ){
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * 解释BCBUTTON的value字段
	 */
	public void parseValue(JSONObject bcButton) throws JSONException{
		if (!bcButton.isNull("value")) {
			setLabel(bcButton.getString("value"));
		}
	}
	
	/**
	 * 解释BCBUTTON的align字段
	 */
	public void parseAlign(JSONObject bcButton) throws JSONException{
		if (!bcButton.isNull("align")) {
			setAlign(bcButton.getInt("align"));
		}
	}
	
	/**
	 * 解释BCBUTTON的fontsize字段
	 */
	public void parseFontSize(JSONObject bcButton) throws JSONException{
		if (!bcButton.isNull("fontsize")) {
			setFontSize(bcButton.getInt("fontsize"));
		}
	}
	
	public int getFontSize(){
		
		return this.fontsize;
	}
	
	/**
	 * 解释BCBUTTON的href字段
	 */
	public void parseHref(JSONObject bcButton) throws JSONException{
		if (!bcButton.isNull("href")) {
			setHref(bcButton.getString("href"));
		}
	}
	
	/**
	 * Returns the value text, whereas getLabel returns href.
	 */
	public String getLabel2(){
		return value;
	}
	
	/**
	 * 解释BCBUTTON的width字段
	 */
	public void parseWidth(JSONObject bcButton) throws JSONException{
		// Width is kept as the raw JSON string. The numeric width field is left for layout code to
		// set.
		if (!bcButton.isNull("width")) {
			setWidthAttr(bcButton.getString("width"));
		}
	}
	
	/**
	 * 由BCBUTTON解释按钮的图片
	 */
	public void parseImage(JSONObject bcButton) throws JSONException{
		// Runs even when the JSON has no image keys, so image is never null after the constructor
		// gets past this step.
		ImageElement i=new ImageElement(bcButton);
		setImage(i);
	}
	
	/**
	 * 获取按钮的图片
	 */
	public ImageElement getImage(){
		
		return image;
	}
	
	/**
	 * 解释BCBUTTON的height字段
	 */
	public void parseHeight(JSONObject bcButton) throws JSONException{
		if (!bcButton.isNull("height")) {
			setHeightAttr(bcButton.getString("height"));
		}
	}
	
	public String getWidthAttr(){
		
		return widthAttr;
	}
	public String getHeightAttr(){
		
		return heightAttr;
	}
	
	
	/*---------------------以下为set方法---------------------*/
	public void setLabel(String value) {
		this.value = value;
	}
	
	public void setImage(ImageElement image){
		this.image = image;
	}
	
	public void setHref(String href) {
		this.href = href;
	}
	
	/*
	 * 设置字体大小，为0时取1
	 */
	public void setFontSize(int fontsize) {
		// A size of 0 is stored as 1, and negative sizes are kept as given.
		if (0 == fontsize) {
			this.fontsize = 1;
		} else {
			this.fontsize = fontsize;
		}
	}
	
	
	public void setAlign(int align){
		this.align = align;
	}
	
	
	public void setWidthAttr(String width){
		this.widthAttr = width;
	}
	
	public void setHeightAttr(String height){
		this.heightAttr = height;
	}
}
