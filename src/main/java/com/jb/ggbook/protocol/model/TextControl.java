/*
 * Stores text, an int code and a byte array as a Control of type 26 that has no items.
 */
package com.jb.ggbook.protocol.model;

import com.jb.ggbook.richtext.element.ImageElement;
import com.jb.ggbook.protocol.Control;

public class TextControl implements Control
{
	private String text;
	private int code;
	/**
	 * getData returns this same array reference, so changes a caller makes to it are visible here.
	 */
	private byte[] data;
	
	public TextControl()
	{
	}
	
	public TextControl(String text, int code, byte[] data)
	{
		setText(text);
		setCode(code);
		setData(data);
	}
	
	public int getType()
	{
		return 26;
	}
	
	public int getCount()
	{
		return 0;
	}
	
	public ImageElement getItem(int id)
	{
		return null;
	}
	
	public String getText()
	{
		return text;
	}
	
	public byte[] getData()
	{
		return data;
	}
	
	public void setText(String text)
	{
		this.text = text;
	}
	
	public void setCode(int code)
	{
		this.code = code;
	}
	
	public void setData(byte[] data)
	{
		this.data = data;
	}
}
