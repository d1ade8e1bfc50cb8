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
     * Casts owner.adapter to SearchResultAdapter, and any other adapter type throws
     * ClassCastException.
     */
    @Override
    public void run()
    {
        ((SearchResultAdapter) this.owner.adapter).showRetryFooter();
    }
}
