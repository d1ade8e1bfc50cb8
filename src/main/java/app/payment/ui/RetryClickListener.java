/*
 * Handles the result dialog's action button by branching on its label. The label that applyResult
 * sets for codes 403, 404 and 115 triggers a retry. Any other label reports the result the way
 * CloseClickListener does.
 */
package app.payment.ui;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import billing.sdk.BillingLog;
import billing.sdk.SdkConfig;

class RetryClickListener implements View.OnClickListener {
   final ResultDialog host;

   RetryClickListener(ResultDialog host) {
      this.host = host;
   }

   @Override
   public void onClick(View view) {
      if(this.host.actionButton.getText().equals("重 新 购 买")) {
         if(((Activity)SdkConfig.getContext()).isFinishing()) {
            BillingLog.error("ResultDialog", "Activity is finished!");
         } else {
            this.host.dismiss();
            // The retry path posts what 0 with arg1 0 to retryHandler. Unlike the close branch, it
            // does not copy the result code or return data onto the order.
            Message retryMessage = this.host.retryHandler.obtainMessage();
            retryMessage.what = 0;
            retryMessage.obj = this.host.payOrder;
            retryMessage.arg1 = 0;
            retryMessage.sendToTarget();
         }
      } else if(((Activity)SdkConfig.getContext()).isFinishing()) {
         BillingLog.error("ResultDialog", "Activity is finished!");
      } else {
         this.host.dismiss();
         this.host.payOrder.setResultCode(this.host.resultCode);
         this.host.payOrder.setReturnData(this.host.returnData);
         Message closeMessage = this.host.closeHandler.obtainMessage();
         closeMessage.what = 5;
         closeMessage.obj = this.host.payOrder;
         closeMessage.sendToTarget();
      }
   }
}
