/*
 * Positive-button handler that passes the dialog's stored position and the EditText's text, read
 * at click time, to the callback if one is set. It then dismisses the most recently shown dialog.
 */
package com.jb.book.readerui;

import android.content.DialogInterface;

class RemarkConfirmListener implements DialogInterface.OnClickListener {
    final RemarkDialog remarkDialog;

    RemarkConfirmListener(RemarkDialog remarkDialog) {
        this.remarkDialog = remarkDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (this.remarkDialog.callback != null) {
            this.remarkDialog.callback.onItemTextChanged(this.remarkDialog.position, this.remarkDialog.editText.getText().toString());
        }

        RemarkDialog.dialog.dismiss();
    }
}
