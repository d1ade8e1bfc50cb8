package com.jb.ggbook.ui.component;

class ListRefreshTask implements Runnable
{
    final ListViewExt owner;
    ListRefreshTask(ListViewExt owner)
    {
        super();
        this.owner = owner;
    }

    /**
     * Casts owner.adapter to BookListAdapter, and any other adapter type throws
     * ClassCastException.
     */
    @Override
    public void run()
    {
        ((BookListAdapter) this.owner.adapter).showRetryFooter();
    }
}
