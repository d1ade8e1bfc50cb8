/*
 * Swaps the two edit backgrounds between a PurchaseDialog's input fields whenever focus changes.
 */
package app.payment.ui;

import android.view.View;

class FocusChangeListener implements View.OnFocusChangeListener {
   final PurchaseDialog host;

   FocusChangeListener(PurchaseDialog host) {
      this.host = host;
   }

   @Override
   public void onFocusChange(View view, boolean hasFocus) {
      // The branch depends only on the view id, not on hasFocus, so gaining and losing focus give
      // the same result. Id 0 gives passwordInput editBackgroundAlt and captchaAnswerInput
      // editBackground, and id 1 does the reverse. The null checks allow either field to be
      // absent.
      switch(view.getId()) {
      case 0:
         if(this.host.passwordInput != null) {
            this.host.passwordInput.setBackgroundDrawable(this.host.editBackgroundAlt);
         }

         if(this.host.captchaAnswerInput != null) {
            this.host.captchaAnswerInput.setBackgroundDrawable(this.host.editBackground);
         }
         break;
      case 1:
         if(this.host.passwordInput != null) {
            this.host.passwordInput.setBackgroundDrawable(this.host.editBackground);
         }

         if(this.host.captchaAnswerInput != null) {
            this.host.captchaAnswerInput.setBackgroundDrawable(this.host.editBackgroundAlt);
         }
         break;
      default:
         break;
      }

   }
}
