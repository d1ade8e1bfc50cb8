/*
 * When the popup's out-animation ends, removes the animated child and makes the layout INVISIBLE;
 * removeViewWithAnimation() installs it on outAnimation before starting that animation.
 */
package com.jb.viewlib;

import android.view.View;
import android.view.animation.Animation;

class OutAnimationListener implements Animation.AnimationListener{
    final PopupLayout layout;
    final View view;
    
    OutAnimationListener(PopupLayout layout,View view){
        this.layout=layout;
        this.view=view;
    }
    

    public void onAnimationEnd(Animation animation) {
        // Clearing the listener first keeps later runs of the shared outAnimation from repeating
        // this removal and hide.
        layout.outAnimation.setAnimationListener(null);
        layout.removeView(view);
        layout.setVisibility(View.INVISIBLE);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

}
