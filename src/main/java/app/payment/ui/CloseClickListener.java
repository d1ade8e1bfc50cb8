/*
 * Handles the close control of a ResultDialog by ending the dialog flow and reporting the stored
 * result to the close handler.
 */
package app.payment.ui;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import billing.sdk.BillingLog;
import billing.sdk.SdkConfig;

class CloseClickListener implements View.OnClickListener {
   final ResultDialog host;

   CloseClickListener(ResultDialog host) {
      this.host = host;
   }

   @Override
   public void onClick(View view) {
      if(((Activity)SdkConfig.getContext()).isFinishing()) {
         BillingLog.error("ResultDialog", "Activity is finished!");
      } else {
         this.host.dismiss();
         DialogManager.getInstance().dismissLoading();
         // The result is copied onto the order before posting, so the close handler sees the final
         // code and data. It receives the order as the message obj.
         this.host.payOrder.setResultCode(this.host.resultCode);
         this.host.payOrder.setReturnData(this.host.returnData);
         Message message = this.host.closeHandler.obtainMessage();
         message.what = 5;
         message.obj = this.host.payOrder;
         message.sendToTarget();
      }
   }
}
