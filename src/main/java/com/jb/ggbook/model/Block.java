/*
 * Holds an index, a count and either a label or a spacing value, plus a level that is set after
 * construction; only index and count can be read back.
 */
package com.jb.ggbook.model;

public class Block {
	
	private int level;
	
	private int index;
	
	/**
	 * Stays 2 unless the three-int constructor supplies a spacing.
	 */
	private int spacing = 2;
	
	private int count;
	
	private String label;
	
	public Block() {
	}
	
	public Block(int index, int count, String label) {
		this.index = index;
		this.count = count;
		this.label = label;
	}
	
	public Block(int index, int spacing, int count) {
		this.index = index;
		this.spacing = spacing;
		this.count = count;
	}
		
	public int getIndex() {
		return index;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}

	public int getCount() {
		return this.count;
	}
}
