/*
 * Key handler for a PurchaseDialog. On the clear key it casts the view to EditText, so it must
 * only be set on text fields.
 */
package app.payment.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

class KeyListener implements View.OnKeyListener {
   final PurchaseDialog host;

   KeyListener(PurchaseDialog host) {
      this.host = host;
   }

   // The clear key empties the text field.
   @Override
   public boolean onKey(View view, int keyCode, KeyEvent event) {
      // Both branches return false, which leaves the key event unconsumed so normal key handling
      // still follows.
      if(keyCode == KeyEvent.KEYCODE_CLEAR) {
         EditText editText = (EditText)view;
         editText.setText("");
         return false;
      } else {
         return false;
      }
   }
}
