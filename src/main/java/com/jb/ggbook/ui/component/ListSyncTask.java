/*
 * Runnable calling showNetFailure on the owner's adapter, which must be a MessageCenterAdapter,
 * else ClassCastException.
 */
package com.jb.ggbook.ui.component;

class ListSyncTask implements Runnable {
    final ListViewExt owner;
    ListSyncTask(ListViewExt owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void run()
    {
        ((MessageCenterAdapter) owner.adapter).showNetFailure();
    }
}
