/*
 * Runnable that adds the owner ListViewExt's netFailShowView as a child of the owner's frameLayout
 * when run.
 */
package com.jb.ggbook.ui.component;

class AddNetFailViewTask implements Runnable
{
    final ListViewExt owner;
    AddNetFailViewTask(ListViewExt owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void run()
    {
        this.owner.frameLayout.addView(this.owner.netFailShowView);
    }
}
