/*
 * A plain holder for a start value, an end value and a label.
 */
package com.jb.ggbook.ui.task;

class ItemRecord
{
	int start;
	int end;
	String label;
	
	ItemRecord()
	{
		
	}
}
