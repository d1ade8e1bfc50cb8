/*
 * When the edit field gains focus and is empty, copies its hint in as real text and then selects
 * everything. Typing then replaces the whole text.
 */
package com.jb.ggbook.ui.component;

import android.view.View;
import android.widget.EditText;

class EditTextFocusListener implements View.OnFocusChangeListener {
    final EditText editText;

    final ProtocolView outer;

    EditTextFocusListener(ProtocolView outer, EditText editText) {
        this.outer = outer;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (0 == this.editText.getText().length()) {
                this.editText.setText(this.editText.getHint());
            }
            // Selection comes after the hint is copied in, so the freshly inserted text is
            // selected too.
            this.editText.selectAll();
        }
    }
}
