package app.payment.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import billing.sdk.SdkConfig;

public class LoadingView {
   /**
    * Built once when the object is created, and getView returns that same view every time.
    */
   private View view = this.createLoadingLayout();

   public View getView() {
      return this.view;
   }

   // Full-screen layout with a centered progress spinner.
   private View createLoadingLayout() {
      RelativeLayout layout = new RelativeLayout(SdkConfig.getContext());
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
      layout.setLayoutParams(params);
      ProgressBar progressBar = new ProgressBar(SdkConfig.getContext());
      // -2 is WRAP_CONTENT, so the spinner keeps its natural size.
      params = new RelativeLayout.LayoutParams(-2, -2);
      // Centres the spinner in the full-screen parent.
      params.addRule(RelativeLayout.CENTER_IN_PARENT);
      progressBar.setLayoutParams(params);
      layout.addView(progressBar);
      return layout;
   }
}
