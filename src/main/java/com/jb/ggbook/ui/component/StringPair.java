package com.jb.ggbook.ui.component;

/**
 * Keeps a name string and a value string together.
 */
public class StringPair{
    SearchListAdapter outer;

    public StringPair(SearchListAdapter outer){
        this.outer = outer;
    }

    String name;

    String value;

}
