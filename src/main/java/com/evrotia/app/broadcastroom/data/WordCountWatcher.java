/*
 * Limits an EditText to a weighted length and shows the current count in a TextView. After each
 * edit, the character before the cursor is deleted repeatedly until the rounded count fits
 * maxLength.
 */
package com.evrotia.app.broadcastroom.data;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class WordCountWatcher implements TextWatcher {
  private EditText editText;
  private TextView counterView;
  private int maxLength;
  private int selectionStart;
  private int selectionEnd;
  
  public WordCountWatcher(EditText text, TextView counterView, int maxlength) {
    this.editText = text;
    this.counterView = counterView;
    this.maxLength = maxlength;
  }
  
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count,
      int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable editable) {
    selectionStart = editText.getSelectionStart();
    selectionEnd = editText.getSelectionEnd();
    // The watcher is detached while trimming so its own deletes do not re-enter afterTextChanged.
    editText.removeTextChangedListener(this);

    while (updateCounter(editable.toString()) > maxLength) {
      // With maxLength 1, typing "c" after "ab" gives 1.5, which rounds to 2, so "c" is removed
      // and "ab" rounds back to 1.
      editable.delete(selectionStart - 1, selectionEnd);
      selectionStart--;
      selectionEnd--;
    }
    
    editText.setSelection(selectionStart);
    editText.addTextChangedListener(this);
  }
  
  // ASCII characters count as half a word; the rounded total is shown and returned.
  private long updateCounter(String input) {
    double count = 0;
    for (int i = 0; i < input.length(); i++) {
        // For example, "ab" plus one non-ASCII character counts 2.
        if (input.charAt(i) > 0 && input.charAt(i) < 127) {
            count += 0.5;
        }else {
            count += 1;
        }
      }
    counterView.setText(Long.toString(Math.round(count)));
    return Math.round(count);
  }
}
