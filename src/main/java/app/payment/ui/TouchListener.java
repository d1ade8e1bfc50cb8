/*
 * Touch handler for a PurchaseDialog's input fields. It shows a NumericKeyboard in place of
 * infoListView and moves focus to the touched field.
 */
package app.payment.ui;

import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {
   final PurchaseDialog host;

   TouchListener(PurchaseDialog host) {
      this.host = host;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      // Only the start of a touch is handled.
      if(event.getAction() == MotionEvent.ACTION_DOWN) {
         // The keyboard is built on the first touch and reused afterwards.
         if(this.host.keyboard == null) {
            this.host.keyboard = new NumericKeyboard(this.host.infoListView, true);
         }

         // A failure to show the keyboard is only printed, so the list is still hidden and focus
         // still moves.
         try {
            this.host.keyboard.showAt(this.host.contentLayout);
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.host.infoListView.setVisibility(View.GONE);
         // Id 0 focuses captchaAnswerInput and id 1 focuses passwordInput, the same ids
         // FocusChangeListener switches on.
         switch(view.getId()) {
         case 0:
            if(this.host.passwordInput != null) {
               this.host.passwordInput.clearFocus();
            }

            if(this.host.captchaAnswerInput != null) {
               this.host.captchaAnswerInput.requestFocus();
            }
            break;
         case 1:
            if(this.host.passwordInput != null) {
               this.host.passwordInput.requestFocus();
            }

            if(this.host.captchaAnswerInput != null) {
               this.host.captchaAnswerInput.clearFocus();
            }
            break;
         default:
            break;
         }
      }

      // Returning false leaves the event unconsumed, so the field still gets its normal touch
      // handling.
      return false;
   }
}
