/*
 * Wraps a plain string as a Control with a fixed type code and no image items; getText returns the
 * string unchanged.
 */
package com.jb.ggbook.api.response.model;

import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.richtext.element.ImageElement;

public class TextResponse implements Control{
	
	private String text;
	
	public TextResponse(String content){
		text=content;
	}

	@Override
	public int getType() {
		return 4476;
	}

	@Override
	public ImageElement getItem(int idx) {
		return null;
	}

	@Override
	public int getCount() {
		return 0;
	}

	public String getText() {
		return text;
	}
	
}
