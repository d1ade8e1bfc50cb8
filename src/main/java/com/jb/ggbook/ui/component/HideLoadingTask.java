/*
 * Runnable that hides the owner's progressbarView. GONE also gives up its layout space, unlike
 * INVISIBLE.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

class HideLoadingTask implements Runnable{
    PersonAccountViewPro2 owner;
    HideLoadingTask(PersonAccountViewPro2 owner){
        this.owner = owner;
    }
    public void run(){
        owner.progressbarView.setVisibility(View.GONE);
    }
}
