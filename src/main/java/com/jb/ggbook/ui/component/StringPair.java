/*
 * Name and value strings for one row of a PayRecordAdapter.
 */
package com.jb.ggbook.ui.component;

public class StringPair{
    PayRecordAdapter outer;

    public StringPair(PayRecordAdapter outer){
        this.outer = outer;
    }

    String name;

    String value;

}
