/*
 * Base for records, holding one byte kind fixed at construction.
 */
package com.jb.bookdb;

public abstract class RecordBase {

	public byte kind;

	public RecordBase(byte kind) {
		this.kind = kind;
	}

}
