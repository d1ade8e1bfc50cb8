/*
 * Holds up to four parts of a user-centre link. Each longer constructor calls the next shorter one
 * and then sets one more part, so any part that is not passed stays null.
 */
package com.jb.ggbook.api.response.model;

/**
 * One link of the user centre, sent as "text||target||style||extra" (trailing parts optional).
 */
public class Link {

	private String text;
	private String target;
	private String style;
	private String extra;

	public Link() {
	}

	public Link(String text) {
		this.text = text;
	}

	public Link(String text, String target) {
		this(text);
		this.target = target;
	}

	public Link(String text, String target, String style) {
		this(text, target);
		this.style = style;
	}

	public Link(String text, String target, String style, String extra) {
		this(text, target, style);
		this.extra = extra;
	}

	public String getText() {
		return text;
	}

	/**
	 * Text is the only part that can be changed after construction; target and style are fixed by
	 * the constructor.
	 */
	public void setText(String text) {
		this.text = text;
	}

	public String getTarget() {
		return target;
	}

	public String getStyle() {
		return style;
	}
}
