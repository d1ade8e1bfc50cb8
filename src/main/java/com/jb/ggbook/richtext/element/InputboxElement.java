/*
 * Describes a text input box parsed from JSON: name, value, data and value types, align, length,
 * row, col and fontsize. The constructor sets valueType to 1, then runs the parse steps, each of
 * which overrides a default only when its key is present and not null. Layout code sets the public
 * position and size fields and the editText widget. getSize and setState work on posX, while
 * matchesRange never reports a hit and getLabel returns null.
 */
package com.jb.ggbook.richtext.element;

import android.widget.EditText;

import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.page.PageElement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class 爆款图文——INPUTBOX类
 */

public class InputboxElement implements Control, PageElement {
	private String name;
	private String value;
	private int dataType;
	private int valueType;
	private int align;
	/**
	 * length, row and col ignore a value of 0 in their setters, so these defaults survive a zero
	 * in the JSON.
	 */
	private int length = 10;
	private int row = 1;
	/**
	 * col takes the default length of 10 when the field is initialized, and it does not follow
	 * later changes. With "length": 20 and no col key, col stays 10.
	 */
	private int col = length;
	/**
	 * Stays -1 when the JSON has no fontsize. A fontsize of 0 from JSON is stored, because
	 * setFontSize has no zero guard.
	 */
	private int fontsize = -1;
	
	/**
	 * Set from outside this class, and null until then.
	 */
	public EditText editText;
	/**
	 * These are -1 until layout code assigns a position and size.
	 */
	public int posX = -1;
	public int posY = -1;
	public int width = -1;
	public int height = -1;

	public InputboxElement(JSONObject bcInputbox) throws JSONException{
		// Set before the null check, so even a null argument gives a valueType of 1. A valuetype
		// key overrides it later.
		valueType = 1;

		if (bcInputbox != null) {
			try {
				this.parseName(bcInputbox);
				this.parseDataType(bcInputbox);
				this.parseAlign(bcInputbox);
				this.parseLength(bcInputbox);
				this.parseRow(bcInputbox);
				this.parseCol(bcInputbox);
				this.parseValue(bcInputbox);
				this.parseValueType(bcInputbox);
				this.parseFontSize(bcInputbox);
			} catch (JSONException e) {
				throw new JSONException("!!!!!BCInputbox解释异常!!!!!");
			}
		}

	}
	
	@Override
	public int getType(){
		return 10006;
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
		return null;
	}
	
	@Override
	public boolean matchesRange(int x,int y){
		// Input boxes never take part in hit testing.
		return false;
	}
	
	/**
	 * 解释BCINPUTBOX的value字段属性
	 */
	public void parseValue(JSONObject bcInputbox) throws JSONException{
		if (!bcInputbox.isNull("value")) {
			setValue(bcInputbox.getString("value"));
		}
	}
	
	/**
	 * 解释BCINPUTBOX的name字段属性
	 */
	public void parseName(JSONObject bcInputbox) throws JSONException{
		if (!bcInputbox.isNull("name")) {
			setName(bcInputbox.getString("name"));
		}
	}
	
	/**
	 * 解释BCINPUTBOX的align字段属性
	 */
	public void parseAlign(JSONObject bcInputbox) throws JSONException{
		if (!bcInputbox.isNull("align")) {
			setAlign(bcInputbox.getInt("align"));
		}
	}
	
	/**
	 * 解释BCINPUTBOX的length字段属性
	 */
	public void parseLength(JSONObject bcInputbox) throws JSONException{
		if (!bcInputbox.isNull("length")) {
			setLength(bcInputbox.getInt("length"));
		}
	}
	
	/**
	 * 解释BCINPUTBOX的row字段属性
	 */
	public void parseRow(JSONObject bcInputbox) throws JSONException{
		if (!bcInputbox.isNull("row")) {
			setRow(bcInputbox.getInt("row"));
		}
	}
	
	/**
	 * 解释BCINPUTBOX的col字段属性
	 */
	public void parseCol(JSONObject bcInputbox) throws JSONException{
		if (!bcInputbox.isNull("col")) {
			setCol(bcInputbox.getInt("col"));
		}
	}
	
	/**
	 * 解释BCINPUTBOX的fontsize字段属性
	 */
	public void parseFontSize(JSONObject bcInputbox) throws JSONException{
		if (!bcInputbox.isNull("fontsize")) {
			setFontSize(bcInputbox.getInt("fontsize"));
		}
	}
	
	/**
	 * 解释BCINPUTBOX的datatype字段属性
	 */
	public void parseDataType(JSONObject bcInputbox) throws JSONException{
		if (!bcInputbox.isNull("datatype")) {
			setDataType(bcInputbox.getInt("datatype"));
		}
	}
	
	/**
	 * 解释BCINPUTBOX的valuetype字段属性
	 */
	public void parseValueType(JSONObject bcInputbox) throws JSONException{
		if (!bcInputbox.isNull("valuetype")) {
			setValueType(bcInputbox.getInt("valuetype"));
		}
	}
	
	/**
	 * 获取字段属性值
	 */
	public String getName(){
		return this.name;
	}
	
	public int getLength(){
		return this.length;
	}
	
	public int getRow(){
		return this.row;
	}
	
	public int getCol(){
		return this.col;
	}
	public int getFontSize(){
		return this.fontsize;
	}
	
	public int getValueType(){
		return this.valueType;
	}
	public String getValue(){
		return this.value;
	}
	
	
	/*---------------------以下为set方法---------------------*/
	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setDataType(int datatype) {
		this.dataType = datatype;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public void setLength(int length) {
		// A zero keeps the current value. Negative values are accepted unchanged.
		if (length == 0) return;
		this.length = length;
	}

	public void setRow(int row) {
		if (row == 0) return;
		this.row = row;
	}

	public void setCol(int col) {
		if (col == 0) return;
		this.col = col;
	}

	public void setValueType(int valuetype){
		this.valueType = valuetype;
	}

	public void setFontSize(int fontsize) {
		this.fontsize = fontsize;
	}
}
