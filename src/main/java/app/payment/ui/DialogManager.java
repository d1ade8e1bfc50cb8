/*
 * A lazily created single instance owns at most one loading, pay and result dialog, all bound to
 * the activity returned by SdkConfig.getContext(). The show methods do nothing while that activity
 * is finishing. The loading and pay dialogs are reused only while they still belong to that
 * activity. The expected order is showLoading before showResult for most codes, and showPay before
 * setPayRequest. reset dismisses everything, drops the references and recycles the shared bitmaps.
 */
package app.payment.ui;

import android.app.Activity;
import android.os.Handler;

import app.billing.PayOrder;
import app.billing2.PayState;
import billing.sdk.SdkConfig;

import java.util.HashMap;

public class DialogManager {
   private static DialogManager instance = null;
   private PurchaseDialog payDialog;
   private ResultDialog resultDialog;
   private LoadingDialog loadingDialog;

   public static DialogManager getInstance() {
      if(instance == null) {
         instance = new DialogManager();
      }

      return instance;
   }

   private DialogManager() {
   }

   public void showResult(int resultCode, PayOrder payOrder, Handler retryHandler, Handler closeHandler, HashMap returnData) {
      if(!((Activity)SdkConfig.getContext()).isFinishing()) {
         // Codes 403, 404 and 115 leave the loading dialog alone. For any other code it is
         // dismissed directly, so showLoading must already have created it.
         if(resultCode != 403 && resultCode != 404 && resultCode != 115) {
            this.loadingDialog.dismiss();
         }

         this.resultDialog = new ResultDialog(SdkConfig.getContext(), payOrder, retryHandler, closeHandler, resultCode, returnData);
         this.resultDialog.show();
      }
   }

   public void showPay(Handler mainHandler, Handler backgroundHandler, PayOrder payOrder, PayState payState) {
      if(!((Activity)SdkConfig.getContext()).isFinishing()) {
         // A reused dialog only receives the new payState. The payOrder and handlers passed here
         // are used only when a new dialog is built.
         if(this.payDialog != null && this.payDialog.getContext() == SdkConfig.getContext()) {
            this.payDialog.setPaymentInfo(payState);
         } else {
            this.payDialog = new PurchaseDialog(SdkConfig.getContext(), backgroundHandler, mainHandler, payOrder, payState);
         }

         this.payDialog.show();
         this.dismissLoading();
      }
   }

   public void setPayRequest(PayState payState) {
      // Requires showPay to have created the pay dialog first.
      this.payDialog.updateCaptcha(payState);
   }

   public void showLoading() {
      if(!((Activity)SdkConfig.getContext()).isFinishing()) {
         // Comparing owner activities replaces a dialog left over from an earlier activity. The
         // isShowing check below keeps repeated calls from showing it twice.
         if(this.loadingDialog == null || this.loadingDialog.getOwnerActivity() != SdkConfig.getContext()) {
            this.loadingDialog = new LoadingDialog(SdkConfig.getContext());
         }

         if(!this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
         }

      }
   }

   public void dismissLoading() {
      if(this.loadingDialog != null && this.loadingDialog.isShowing()) {
         this.loadingDialog.dismiss();
      }

   }

   public void dismissPay() {
      if(this.payDialog != null && this.payDialog.isShowing()) {
         this.payDialog.dismiss();
      }

   }

   public void reset() {
      if(this.loadingDialog != null && this.loadingDialog.isShowing()) {
         this.loadingDialog.dismiss();
      }

      if(this.payDialog != null && this.payDialog.isShowing()) {
         this.payDialog.dismiss();
      }

      if(this.resultDialog != null && this.resultDialog.isShowing()) {
         this.resultDialog.dismiss();
      }

      this.loadingDialog = null;
      this.payDialog = null;
      this.resultDialog = null;
      // Bitmaps are recycled only after every dialog is dismissed, because a dialog still on
      // screen may be drawing them.
      ImageLoader.recycleBitmaps();
   }
}
