/*
 * Channel header that inflates content_header into itself the first time onFinishInflate runs and
 * then binds the channelName label. setChannelName needs that label, so it must not be called
 * before this.
 */
package com.evrotia.app.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrotia.app.news.R;

public final class ContentHeaderLayout_ extends ChannelHeaderView {
   private Context context;
   private boolean inflated = false;

   private void init_() {
      this.context = this.getContext();
      if (this.context instanceof Activity) {
         ;
      }

   }

   private void bindViews() {
      this.channelName = (TextView)this.findViewById(R.id.channelName);
   }

   public void onFinishInflate() {
      // The flag prevents a second inflation, which would add the layout's children twice.
      if (!this.inflated) {
         this.inflated = true;
         inflate(this.getContext(), R.layout.content_header, this);
         bindViews();
      }

      super.onFinishInflate();
   }

   public ContentHeaderLayout_(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.init_();
   }
}
