/*
 * Runnable that hides the menu's progress tip; ReadMenuViewLite posts it with a one-second delay.
 */
package com.jb.ggbook.mini.view;

final class RemoveTipTask implements Runnable
{
    final ReadMenuViewLite menu;
    
    RemoveTipTask(ReadMenuViewLite menu)
    {
        this.menu = menu;
    }
    
    @Override
    public void run()
    {
        menu.removeTip();
    }
}
