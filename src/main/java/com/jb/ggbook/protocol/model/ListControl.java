/*
 * Holds a title, url and item list as a Control of type 22.
 */
package com.jb.ggbook.protocol.model;

import com.jb.ggbook.richtext.element.ImageElement;
import com.jb.ggbook.protocol.Control;

import java.util.List;

public class ListControl implements Control
{
	private List items;
	private String title;
	private String url;
	
	public ListControl()
	{
	}
	
	public ListControl(String title, String url, List items)
	{
		setTitle(title);
		setUrl(url);
		setItems(items);
	}
	
	public int getType()
	{
		return 22;
	}
	
	/**
	 * Returns 0 whatever items holds, and getItem returns null, so Control callers see no items;
	 * the list is stored only through setItems.
	 */
	public int getCount()
	{
		return 0;
	}
	
	public ImageElement getItem(int id)
	{
		return null;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public void setItems(List items)
	{
		this.items = items;
	}
}
