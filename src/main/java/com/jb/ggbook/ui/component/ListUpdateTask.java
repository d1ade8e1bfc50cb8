/*
 * Runnable calling showNetFailure on the owner's adapter, which must be a PayRecordAdapter, else
 * ClassCastException.
 */
package com.jb.ggbook.ui.component;

class ListUpdateTask implements Runnable
{
    final ListViewExt owner;
    ListUpdateTask(ListViewExt owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void run()
    {
        ((PayRecordAdapter) this.owner.adapter).showNetFailure();
    }
}
