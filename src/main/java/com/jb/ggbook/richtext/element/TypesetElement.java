/*
 * Holds a layout directive parsed from JSON, with only dtype and num read, both defaulting to 0
 * when absent or null. It implements the same element interfaces as the others but takes no part
 * in positioning or hit testing. getIndex and getSize return 0, setState ignores its argument,
 * getLabel is null and matchesRange is false. Callers read the directive through getDtype and
 * getNum.
 */
package com.jb.ggbook.richtext.element;

import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.page.PageElement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class 爆款图文——TYPESET元素模型
 */
public class TypesetElement implements Control, PageElement {

	private int dtype;
	private int num;
	/**
	 * These start at -1, and no method in this class changes them.
	 */
	public int posX = -1;
	public int posY = -1;
	public int width = -1;
	public int height = -1;

	public TypesetElement(JSONObject bcTypeset) throws JSONException {

		if (null != bcTypeset) {
			try {
				this.parseDtype(bcTypeset);
				this.parseNum(bcTypeset);
			} catch (JSONException e) {
				throw new JSONException("!!!!!BCTypeset解释异常!!!!!");
			}
		}

	}

	@Override
	public int getType() {
		return 10005;
	}

	// 无效方法
	@Override
	public ImageElement getItem(int position) {
		return null;
	}

	// 无效方法
	@Override
	public int getCount() {
		return 0;
	}

	// 无效方法
	@Override
	public void setState(int posX) {

	}

	@Override
	public int getIndex() {
		// Always returns 0, because this element has no align field.
		return 0;
	}

	// 无效方法
	@Override
	public int getSize() {
		return 0;
	}

	@Override
	public String getLabel() {
		return null;
	}

	@Override
	public boolean matchesRange(int x, int y) {
		return false;
	}

	// getFunction

	/**
	 * 获取类型type
	 */
	public int getDtype() {
		return this.dtype;
	}

	/**
	 * 获取num字段值
	 */
	public int getNum() {
		return this.num;
	}
	/** ----------------------end----------------------- **/

	/**
	 * 解释TYPESET的dtype字段属性
	 */
	public void parseDtype(JSONObject bcTypeset) throws JSONException {
		if (!bcTypeset.isNull("dtype")) {
			setDtype(bcTypeset.getInt("dtype"));
		}
	}

	/**
	 * 解释BCTYPESET的num字段属性
	 */
	public void parseNum(JSONObject bcTypeset) throws JSONException {
		if (!bcTypeset.isNull("num")) {
			setNum(bcTypeset.getInt("num"));
		}
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setDtype(int dtype) {
		this.dtype = dtype;
	}
	/*--------------------end----------------------*/
}
