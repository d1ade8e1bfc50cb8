/*
 * Edit panel that fills itself from text_edit_frame on the first onFinishInflate. It binds the
 * divider, edit box and tips label, and sends taps on the submit and cancel controls to submit and
 * onCancelClick. Binding must finish before applyTheme, setTips, clearText or setVisibility use
 * those fields.
 */
package com.evrotia.app.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrotia.app.news.R;
import com.evrotia.app.view.DarkAdaptedImage;

public final class TextEditFrame_ extends TextEditPanel {
   private Context context;
   private boolean inflated = false;

   private void init_() {
      this.context = this.getContext();
      if (this.context instanceof Activity) {
         ;
      }

   }

   private void bindViews() {
      this.divider = (DarkAdaptedImage)this.findViewById(R.id.divider);
      this.editText = (EditText)this.findViewById(R.id.textEditBox);
      // The tips label is the view with id userName.
      this.tipsText = (TextView)this.findViewById(R.id.userName);
      View view = this.findViewById(R.id.submitText);
      // The submit and cancel controls are optional; without one, that action has no handler.
      if (view != null) {
         view.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
               TextEditFrame_.this.submit();
            }
         });
      }

      view = this.findViewById(R.id.cancelText);
      if (view != null) {
         view.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
               TextEditFrame_.this.onCancelClick();
            }
         });
      }

   }

   public TextEditFrame_(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.init_();
   }

   public void onFinishInflate() {
      // Runs only once; inflating adds the layout's children under this view before they are
      // looked up by id.
      if (!this.inflated) {
         this.inflated = true;
         inflate(this.getContext(), R.layout.text_edit_frame, this);
         bindViews();
      }

      super.onFinishInflate();
   }
}
