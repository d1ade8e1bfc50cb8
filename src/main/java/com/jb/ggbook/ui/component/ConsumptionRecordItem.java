/*
 * One parsed consumption record: a name line and its purchase details text.
 */
package com.jb.ggbook.ui.component;

public class ConsumptionRecordItem {
	final ConsumptionRecordAdapter owner;

	String name;
	
	String buyInfo;
	
	public ConsumptionRecordItem(ConsumptionRecordAdapter owner) {
		super();
		this.owner = owner;
	}
}
