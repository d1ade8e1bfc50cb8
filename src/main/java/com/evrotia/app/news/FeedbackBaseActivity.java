/*
 * Feedback form that sends the user's text and optional email through the ACRA error reporter
 * rather than a separate request. submit checks the content, shows progress, wraps both fields in
 * a FeedbackException and reports it, then thanks the user and closes. Analytics tracking follows
 * onStart and onStop, and night mode restyles both input boxes.
 */
package com.evrotia.app.news;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evrotia.app.exception.FeedbackException;
import com.evrotia.app.data.ThemeHelper;

import org.acra.ACRA;

/**
 * 反馈页代码
 */
public class FeedbackBaseActivity extends BaseNewsActivity {


    @Override
    public void onStart() {
        super.onStart();
        com.google.analytics.tracking.android.EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        com.google.analytics.tracking.android.EasyTracker.getInstance().activityStop(this);
    }

    // 通过 ACRA 上报反馈内容
    void submit() {
        String content = contentInput.getText().toString();
        // Empty content stops here with the tip; the email may be empty and is sent as it is.
        if (TextUtils.isEmpty(content)) {
            showToast(emptyContentTip);
            return;
        }
        String email = emailInput.getText().toString();
        try {
            startSubmitting();

            String exceptionMessage = "____feedback : " + content
                    + ", email : " + email + "____";
            // The exception is thrown and caught at once, so the catch below is the path every
            // non-empty submission takes.
            throw new FeedbackException(exceptionMessage);
        } catch (FeedbackException e) {
            // 弹出提示，finish页面，上报异常信息
            stopSubmitting();
            ACRA.getErrorReporter().putCustomData("", "1");
            // ACRA reports the exception like a crash, and the feedback text travels in its
            // message.
            ACRA.getErrorReporter().handleException(e);
            showToast("感谢您的宝贵意见");
            finish();
        }
    }

    private void startSubmitting() {
        submitButton.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void stopSubmitting() {
        submitButton.setClickable(true);
        progressBar.setVisibility(View.GONE);
    }

    private void showToast(String tips) {
        Toast.makeText(getApplicationContext(), tips, Toast.LENGTH_SHORT)
                .show();
    }

    Button submitButton;

    EditText contentInput;

    EditText emailInput;

    ProgressBar progressBar;

    String contentHint;

    String emailHint;

    String titleText;

    String emptyContentTip;

    void close() {
        finish();
    }

    @Override
    public void onNightModeChanged(boolean isNight) {
        super.onNightModeChanged(isNight);
        // Both inputs get the same background color and gray text; the two drawables are the day
        // and night borders.
        int backgroundColor = Color.parseColor("#33000000");

        ThemeHelper.applyTextTheme(contentInput, backgroundColor,
                ThemeHelper.grayColor, R.drawable.white_bg_gray_border,
                R.drawable.white_bg_gray_night_border);
        ThemeHelper.applyTextTheme(emailInput, backgroundColor,
                ThemeHelper.grayColor, R.drawable.white_bg_gray_border,
                R.drawable.white_bg_gray_night_border);
    }

}
