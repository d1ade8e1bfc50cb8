/*
 * Handles the pay button of a PurchaseDialog. It checks that the required inputs are filled, and
 * checks the license status when LicenseManager is enabled. It then shows the loading dialog and
 * sends the inputs to the background handler as a bundle. A failed check either shows a short
 * toast or ends the order, and then returns without sending anything.
 */
package app.payment.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import app.license.LicenseManager;
import billing.sdk.BillingLog;
import billing.sdk.SdkConfig;

class PayClickListener implements View.OnClickListener {
   final PurchaseDialog host;

   PayClickListener(PurchaseDialog host) {
      this.host = host;
   }

   @Override
   public void onClick(View view) {
      if(this.host.payState.getPayable()) {
         String answer = this.host.captchaAnswerInput.getText().toString();
         // The answer is trimmed back into the field, so an answer of only spaces counts as empty.
         this.host.captchaAnswerInput.setText(answer.trim());
         if(this.host.captchaAnswerInput != null && this.host.captchaAnswerInput.getText().toString().length() == 0) {
            Toast.makeText(SdkConfig.getContext(), "请输入验证码", 0).show();
            return;
         }
      }

      // Proceeds unless autoPay is set and passwordInput exists, is shown and is empty. Example:
      // autoPay true with a visible empty field gives the password toast, while autoPay false
      // proceeds whatever the field holds.
      if(!this.host.payState.getAutoPay() || this.host.passwordInput == null || !this.host.passwordInput.isShown() || this.host.passwordInput.getText().toString().length() != 0) {
         String dyMark = "";
         if(LicenseManager.enabled) {
            dyMark = LicenseManager.readLicenseInfo();
            int status = LicenseManager.getStatus();
            // Status -6 only shows a toast and leaves the dialog open for another tap. Any other
            // non-zero status closes the dialog and ends the order with code 400.
            if(status == -6) {
               Toast.makeText(SdkConfig.getContext(), "指纹正在获取中,请稍后再试", 0).show();
               return;
            }

            if(status != 0) {
               this.host.dismiss();
               BillingLog.error("PurchaseDialog", "failed to create fingerprint,error code=" + status);
               this.host.payOrder.onResult(400, null);
               return;
            }
         }

         if(((Activity)SdkConfig.getContext()).isFinishing()) {
            BillingLog.error("PurchaseDialog", "Activity is finished!");
         } else {
            // The loading dialog stays up while the background handler works.
            // DialogManager.showPay or showResult dismisses it later.
            DialogManager.getInstance().showLoading();
            Bundle bundle = new Bundle();
            bundle.putString("dyMark", dyMark);
            bundle.putString("CheckAnswer", this.host.getCaptchaAnswer());
            bundle.putString("CheckId", this.host.payState.getProductName());
            bundle.putString("Password", this.host.getPassword());
            bundle.putString("SessionId", this.host.payState.getProductId());
            bundle.putInt("OrderCount", this.host.payState.getRetryCount());
            bundle.putBoolean("multiSubs", this.host.payState.getCancelled());
            bundle.putBoolean("NeedPasswd", this.host.payState.getAutoPay());
            bundle.putBoolean("NeedInput", this.host.payState.getPayable());
            Message message = this.host.backgroundHandler.obtainMessage();
            message.what = 2;
            message.obj = this.host.payOrder;
            message.arg1 = 1;
            message.setData(bundle);
            message.sendToTarget();
         }
      } else {
         Toast.makeText(SdkConfig.getContext(), "请输入支付密码", 0).show();
      }
   }
}
