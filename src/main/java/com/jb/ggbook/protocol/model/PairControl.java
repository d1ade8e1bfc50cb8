/*
 * Holds a key, name and value as a Control of type 11 with no items: getCount is always 0 and
 * getItem always null.
 */
package com.jb.ggbook.protocol.model;

import com.jb.ggbook.richtext.element.ImageElement;
import com.jb.ggbook.protocol.Control;

public class PairControl implements Control
{
	private int key;
	private String name;
	private String value;
	
	public PairControl()
	{
	}
	
	/**
	 * Assigns through the setters, so the constructor and later updates go through one path.
	 */
	public PairControl(int key, String name, String value)
	{
		setKey(key);
		setName(name);
		setValue(value);
	}
	
	public int getType()
	{
		return 11;
	}
	
	public int getCount()
	{
		return 0;
	}
	
	public ImageElement getItem(int id)
	{
		return null;
	}
	
	public int getKey()
	{
		return key;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getValue()
	{
		return value;
	}
	
	public void setKey(int key)
	{
		this.key = key;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
}
