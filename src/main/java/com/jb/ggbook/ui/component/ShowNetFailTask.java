/*
 * Runnable that puts the owner ListViewExt into its failure state, making netFailShowView visible
 * and progressBarView GONE, the reverse of what EmptyStateChecker sets before a retry.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

class ShowNetFailTask implements Runnable
{
    final ListViewExt owner;
    ShowNetFailTask(ListViewExt owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void run()
    {
        this.owner.netFailShowView.setVisibility(View.VISIBLE);
        this.owner.progressBarView.setVisibility(View.GONE);
    }
}
