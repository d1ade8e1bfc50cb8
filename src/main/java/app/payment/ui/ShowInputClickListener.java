/*
 * Click handler on a PurchaseDialog that shows refreshProgress and hides captchaImage and
 * refreshFailedText. It then asks the background handler to act on the order with what 4.
 */
package app.payment.ui;

import android.os.Message;
import android.view.View;

class ShowInputClickListener implements View.OnClickListener {
   final PurchaseDialog host;

   ShowInputClickListener(PurchaseDialog host) {
      this.host = host;
   }

   @Override
   public void onClick(View view) {
      this.host.refreshProgress.setVisibility(View.VISIBLE);
      this.host.refreshFailedText.setVisibility(View.GONE);
      this.host.captchaImage.setVisibility(View.GONE);
      Message message = this.host.backgroundHandler.obtainMessage();
      message.what = 4;
      message.obj = this.host.payOrder;
      message.sendToTarget();
   }
}
