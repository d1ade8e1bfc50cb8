/*
 * Plain holder for a control's name, path, author, summary and kind byte, filled through the
 * five-argument constructor or the setters.
 */
package com.jb.ggbook.protocol.model;

public class ControlInfo 
{
	private byte kind;
	private String name;
	private String path;
	private String author;
	private String summary;
	
	public ControlInfo()
	{
	}
	
	/**
	 * The kind byte comes last in the argument list, although it is the first field.
	 */
	public ControlInfo(String name, String path, String author, String summary, byte kind) 
	{
		setName(name);
		setPath(path);
		setAuthor(author);
		setSummary(summary);
		setKind(kind);
	}
	
	public void setKind(byte kind)
	{
		this.kind = kind;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setPath(String path)
	{
		this.path = path;
	}
	
	public void setAuthor(String author)
	{
		this.author = author;
	}
	
	public void setSummary(String summary)
	{
		this.summary = summary;
	}
}
