/*
 * Runnable calling showNetError on the owner's adapter; it must be a ConsumptionRecordAdapter or
 * the cast throws ClassCastException.
 */
package com.jb.ggbook.ui.component;

class ListRetryTask implements Runnable
{
    final ListViewExt owner;
    ListRetryTask(ListViewExt owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void run()
    {
        ((ConsumptionRecordAdapter) this.owner.adapter).showNetError();
    }
}
