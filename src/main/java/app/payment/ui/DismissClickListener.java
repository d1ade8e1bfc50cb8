/*
 * Cancels a PurchaseDialog unless the current activity is finishing. It closes the dialog, marks
 * the order with code 401 and no return data, and posts the order to the main handler with what 5,
 * the same value the result dialog's close path uses.
 */
package app.payment.ui;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import billing.sdk.BillingLog;
import billing.sdk.SdkConfig;

class DismissClickListener implements View.OnClickListener {
   final PurchaseDialog host;

   DismissClickListener(PurchaseDialog host) {
      this.host = host;
   }

   @Override
   public void onClick(View view) {
      if(((Activity)SdkConfig.getContext()).isFinishing()) {
         BillingLog.error("PurchaseDialog", "Activity is finished!");
      } else {
         this.host.dismiss();
         this.host.payOrder.setResultCode(401);
         this.host.payOrder.setReturnData(null);
         Message message = this.host.mainHandler.obtainMessage();
         message.what = 5;
         message.obj = this.host.payOrder;
         message.sendToTarget();
      }
   }
}
