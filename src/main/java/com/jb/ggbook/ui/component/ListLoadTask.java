/*
 * Runnable calling showLoadFailure on the owner's adapter; one that is not a CategoryListAdapter
 * throws ClassCastException.
 */
package com.jb.ggbook.ui.component;

class ListLoadTask implements Runnable
{
    final ListViewExt owner;
    ListLoadTask(ListViewExt owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void run()
    {
        ((CategoryListAdapter) this.owner.adapter).showLoadFailure();
    }
}
