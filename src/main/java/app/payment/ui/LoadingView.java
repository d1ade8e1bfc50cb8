package app.payment.ui;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      layout.setLayoutParams(params);
      ProgressBar progressBar = new ProgressBar(SdkConfig.getContext());
      // WRAP_CONTENT keeps the spinner at its natural size.
      params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      // Centres the spinner in the full-screen parent.
      params.addRule(RelativeLayout.CENTER_IN_PARENT);
      progressBar.setLayoutParams(params);
      layout.addView(progressBar);
      return layout;
   }
}
