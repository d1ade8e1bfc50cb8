/*
 * Shows an alert dialog with an editable remark and, on confirm, hands the edited text and its
 * position to a TapMenuListener through RemarkConfirmListener.
 */
package com.jb.book.readerui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.jb.book.settings.Counters;
import com.jb.ggbook.mini.tool.R;

public class RemarkDialog {
    public EditText editText;
    int position;
    TapMenuListener callback;
    /**
     * Static so the button listeners can dismiss it. Each call replaces it, so only the latest
     * dialog is reachable, and it is cleared once that dialog is dismissed.
     */
    static AlertDialog dialog = null;

    private Context context;

    public RemarkDialog(Context context) {
        this.context = context;
    }

    /**
     * Each call rebuilds the dialog and EditText and replaces the stored position and callback,
     * which the button listeners read when clicked.
     */
    public void showEditDialog(String text, int position, TapMenuListener callback) {
        this.position = position;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.remarks) + ":");
        builder.setPositiveButton(R.string.finish, new RemarkConfirmListener(this));
        builder.setNegativeButton(R.string.cancel, new RemarkCancelListener(this));
        this.callback = callback;

        editText = new EditText(this.context);
        editText.setGravity(48);
        editText.setText(text);
        // The edit box is half the Counters value tall, so 1000 gives 500. All text is preselected
        // so typing replaces it.
        editText.setHeight(Counters.getCountB() >> 1);
        editText.selectAll();
        editText.setFocusable(true);

        builder.setView(editText);
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The identity check keeps a dismissed older dialog from clearing a newer one
                // stored since.
                if (dialog == d) {
                    dialog = null;
                }
            }
        });

        dialog.show();
        editText.requestFocus();
    }
}
