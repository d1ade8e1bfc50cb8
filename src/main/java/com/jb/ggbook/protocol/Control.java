/*
 * Parsed controls expose a numeric type and indexed ImageElement items.
 */
package com.jb.ggbook.protocol;

import com.jb.ggbook.richtext.element.ImageElement;

public interface Control 
{
	public abstract int getCount();
	public abstract ImageElement getItem(int id);
	public abstract int getType();
}
