/*
 * When a child's in-animation ends, puts the PopupLayout's saved background drawable back on the
 * layout; start and repeat events do nothing.
 */
package com.jb.viewlib;

import android.view.animation.Animation;

class InAnimationListener implements Animation.AnimationListener {
    final PopupLayout layout;
    
    InAnimationListener(PopupLayout layout){
        this.layout=layout;
    }
    
    public void onAnimationEnd(Animation animation) {
        layout.setBackgroundDrawable(layout.mbackgroundDrawable);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

}
