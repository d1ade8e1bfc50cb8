/*
 * Runnable calling showRetry on the owner's adapter, which must be a RankListAdapter2, or the cast
 * throws ClassCastException.
 */
package com.jb.ggbook.ui.component;

/**
 * Reload/retry list
 */
class ListReloadTask implements Runnable
{
    final ListViewExt owner;
    ListReloadTask(ListViewExt owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void run()
    {
        ((RankListAdapter2) this.owner.adapter).showRetry();
    }
}
