/*
 * Plain holder for a flag, a size, edge coordinates and an attached data object.
 */
package com.jb.ggbook.ui.component;

/**
 * 绘制数据
 */
public class DrawState {
	public byte flag  ;
	public int width ;
	public int height;
	public int left	;
	public int right;
	public int top;
	public int bottom;
	Object data;
}
