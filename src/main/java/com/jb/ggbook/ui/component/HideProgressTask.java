/*
 * Runnable that sets the owner's progressbarView to GONE, removing it from view and from layout.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

class HideProgressTask implements Runnable{
    PersonAccountViewPro2 owner;
    HideProgressTask(PersonAccountViewPro2 owner){
        this.owner = owner;
    }
    public void run(){
        owner.progressbarView.setVisibility(View.GONE);
    }
}
