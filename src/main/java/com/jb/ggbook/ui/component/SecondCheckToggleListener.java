/*
 * Toggles the owner dialog's second checkbox on each click, flipping isCheckChoose2 and setting
 * isCheck2 to the shared checked or unchecked bitmap.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

class SecondCheckToggleListener implements View.OnClickListener {
    PopUpTextDialogBox owner;

    SecondCheckToggleListener(PopUpTextDialogBox owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        if (owner.isCheckChoose2) {
            owner.isCheckChoose2 = false;
            owner.isCheck2.setImageBitmap(owner.unCheckImg);
        } else {
            owner.isCheckChoose2 = true;
            owner.isCheck2.setImageBitmap(owner.isCheckImg);
        }
    }
}
