/*
 * Negative-button handler that dismisses the most recently shown remark dialog without calling the
 * callback, so edits are dropped.
 */
package com.jb.book.readerui;

import android.content.DialogInterface;

class RemarkCancelListener implements DialogInterface.OnClickListener {
    final RemarkDialog remarkDialog;

    RemarkCancelListener(RemarkDialog remarkDialog) {
        this.remarkDialog = remarkDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        RemarkDialog.dialog.dismiss();
    }
}
