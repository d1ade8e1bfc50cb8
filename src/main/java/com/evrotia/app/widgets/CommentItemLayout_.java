/*
 * Comment row that ties CommentItemView's fields to its layout. The constructor loads the vote
 * animation. Once the XML children exist, onFinishInflate binds them by id and routes taps on the
 * oppose, approve and reply zones to the matching CommentItemView methods. The animation must be
 * loaded before any vote, because approve and oppose play it.
 */
package com.evrotia.app.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.app.news.R;

public final class CommentItemLayout_ extends CommentItemView {
   private Context context;
   private boolean inflated = false;

   private void init_() {
      this.context = this.getContext();
      if (this.context instanceof Activity) {
         ;
      }

      this.voteAnimation = AnimationUtils.loadAnimation(this.context, R.anim.comment_vote);
   }

   private void bindViews() {
      this.opposeText = (TextView)this.findViewById(R.id.opposeText);
      this.username = (TextView)this.findViewById(R.id.username);
      this.replyArrow = (ImageView)this.findViewById(R.id.replyPnlArrow);
      this.approveText = (TextView)this.findViewById(R.id.approveText);
      this.replyPanel = (LinearLayout)this.findViewById(R.id.replyPnl);
      this.optionMenu = (LinearLayout)this.findViewById(R.id.optionMenu);
      this.approveAdd = (ImageView)this.findViewById(R.id.approveAdd);
      this.opposeAdd = (ImageView)this.findViewById(R.id.oppose_add);
      this.content = (TextView)this.findViewById(R.id.content);
      // Each tap zone is optional: a layout without it simply gets no handler for that action.
      View view = this.findViewById(R.id.opposeZone);
      if (view != null) {
         view.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
               CommentItemLayout_.this.oppose();
            }
         });
      }

      view = this.findViewById(R.id.approveZone);
      if (view != null) {
         view.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
               CommentItemLayout_.this.approve();
            }
         });
      }

      view = this.findViewById(R.id.replyZone);
      if (view != null) {
         view.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
               CommentItemLayout_.this.reply();
            }
         });
      }

   }

   public CommentItemLayout_(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.init_();
   }

   public void onFinishInflate() {
      // The flag makes binding run only once even if onFinishInflate is called again. Binding
      // happens before super.onFinishInflate, so the fields are set by the time the parent's hook
      // runs.
      if (!this.inflated) {
         this.inflated = true;
         bindViews();
      }

      super.onFinishInflate();
   }
}
