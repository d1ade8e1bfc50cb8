/*
 * A full-screen, partly transparent dialog that shows the spinner built by LoadingView.
 * DialogManager creates, shows and dismisses it.
 */
package app.payment.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import billing.sdk.SdkConfig;

public class LoadingDialog extends Dialog {
   private int requestCode = 1003;
   private LinearLayout contentLayout;
   private LoadingView loadingView;

   // Only dismisses while its owner is still the SDK's current activity.
   @Override
   public void dismiss() {
      if(this.getOwnerActivity() != SdkConfig.getContext()) {
         ;
      } else {
         super.dismiss();
      }

   }

   /**
    * Builds a new layout and a new LoadingView on every call, because show replaces the content
    * each time.
    */
   private View createContentView() {
      this.contentLayout = new LinearLayout(SdkConfig.getContext());
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      this.contentLayout.setOrientation(LinearLayout.VERTICAL);
      this.contentLayout.setLayoutParams(params);
      this.loadingView = new LoadingView();
      this.contentLayout.addView(this.loadingView.getView());
      return this.contentLayout;
   }

   public LoadingDialog(Context context) {
      super(context, android.R.style.Theme);
      // The context must be an Activity. It is recorded as owner so that dismiss and
      // DialogManager.showLoading can compare it with SdkConfig.getContext().
      this.setOwnerActivity((Activity)context);
      // The no-title feature has to be requested before any content is set, and show sets the
      // content later.
      this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
      // Lowers the opacity of the whole window so the screen behind shows through.
      attributes.alpha = 0.8F;
      this.getWindow().setAttributes(attributes);
   }

   @Override
   public void show() {
      this.setContentView(this.createContentView());
      // Not cancelable, so the back key cannot close it. Only dismiss, while the owner is still
      // current, does.
      this.setCancelable(false);
      super.show();
   }
}
