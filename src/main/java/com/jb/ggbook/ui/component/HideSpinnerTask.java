/*
 * Runnable that hides the owner's progressbarView with GONE, so it leaves the layout entirely.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

class HideSpinnerTask implements Runnable{
    PersonAccountViewPro2 owner;
    HideSpinnerTask(PersonAccountViewPro2 owner){
        this.owner = owner;
    }
    public void run(){
        owner.progressbarView.setVisibility(View.GONE);
    }
}
