/*
 * Toggles the owner dialog's first checkbox on each click, flipping isCheckChoose and showing the
 * matching checked or unchecked bitmap in isCheck.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

class CheckToggleListener implements View.OnClickListener {
    PopUpTextDialogBox owner;

    CheckToggleListener(PopUpTextDialogBox owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        if (owner.isCheckChoose) {
            owner.isCheckChoose = false;
            owner.isCheck.setImageBitmap(owner.unCheckImg);
        } else {
            owner.isCheckChoose = true;
            owner.isCheck.setImageBitmap(owner.isCheckImg);
        }
    }
}
