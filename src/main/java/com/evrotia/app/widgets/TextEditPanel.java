/*
 * Comment input panel that holds an edit box and a piece of pending data set by the caller. It
 * reports to the hosting Activity, which must implement TextEditCallback. Making the panel visible
 * focuses the box and raises the soft keyboard. submit passes the trimmed text and the pending
 * data to onSubmit and then closes; cancel clears the text and closes, and a tap on the panel
 * itself only closes.
 */
package com.evrotia.app.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.news.R;
import com.evrotia.app.view.DarkAdaptedImage;

public class TextEditPanel extends RelativeLayout implements View.OnClickListener {

    private final TextEditCallback commentView;
    private final int panelColor = Color.parseColor("#4d000000");
    TextView tipsText;
    DarkAdaptedImage divider;
    EditText editText;
    private Object pendingData;

    public TextEditPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Outside edit mode the context is cast to both TextEditCallback and Activity, so it must
        // be an Activity that implements the interface.
        commentView = isInEditMode() ? null : (TextEditCallback) context;
        activity = isInEditMode() ? null : (Activity) context;
        // Taps on the panel's own area close it through onClick.
        setOnClickListener(this);
    }

    public void applyTheme() {
        ThemeHelper.applyBackgroundColor(findViewById(R.id.textEditPanel));
        ThemeHelper.applyTextTheme(editText, panelColor,
                ThemeHelper.grayColor,
                R.drawable.white_bg_gray_border,
                R.drawable.white_bg_gray_night_border);
        divider.setDayNightSrc(R.drawable.divider_v, R.drawable.divider_v_night);
    }

    /**
     * Stored untouched and handed back with the text on the next successful submit;
     * CommentItemView.reply puts a CommentReference here.
     */
    public void setPendingData(Object data) {
        pendingData = data;
    }

    public void clearText() {
        editText.setText("");
    }

    private final Activity activity;

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.requestFocus();
        // VISIBLE shows the keyboard for the box; any other value, INVISIBLE or GONE, hides it.
        if (visibility == VISIBLE)
            imm.showSoftInput(editText, 0);
        else
            imm.hideSoftInputFromWindow(editText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Clears any typed text and then closes via onClick, so the next opening starts empty.
     */
    void onCancelClick() {
        Editable editable = editText.getText();
        if (editable != null && editable.length() > 0) {
            editable.clear();
        }
        onClick(this);
    }

    public interface TextEditCallback {
        void onClose();

        void onReplyOpened();

        void onSubmit(String content, Object pendingData);
    }

    @Override
    public void onClick(View v) {
        commentView.onClose();
    }

    public void setTips(String tips) {
        tipsText.setText(tips);
    }

    void submit() {
        Editable editable = editText.getText();
        if (editable != null) {
            // Whitespace-only input trims to empty and gets the empty-text toast instead of being
            // sent, as does a null Editable.
            String txt = editable.toString().trim();
            if (!TextUtils.isEmpty(txt)) {
                commentView.onSubmit(txt, pendingData);
                onClick(this);
                return;
            }
        }
        Toast.makeText(activity, R.string.empty_text, Toast.LENGTH_SHORT)
                .show();
    }
}
