/*
 * Holds two public, mutable strings that the constructor sets together.
 */
package com.jb.ggbook.ui.model;

public class StringPair
{
	public String first = null;
	public String second = null;
	public StringPair(String first, String second)
	{
		this.first = first;
		this.second = second;
	}
}
