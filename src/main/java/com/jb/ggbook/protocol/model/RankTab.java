package com.jb.ggbook.protocol.model;

/**
 * One tab of the ranking page: its title and the rank type (pty) it asks the store for.
 */
public class RankTab
{
	private String name;
	private int rankType;
	
	public RankTab(String name, int rankType)
	{
		this.name = name;
		this.rankType = rankType;
	}
	
	public String getName()
	{
		return name;
	}
	
	public int getRankType()
	{
		return rankType;
	}
}
