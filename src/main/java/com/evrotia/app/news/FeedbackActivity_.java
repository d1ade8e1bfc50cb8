/*
 * Runs the feedback form on top of FeedbackBaseActivity. Its hint and tip strings are loaded from
 * resources before the base onCreate runs, and then the feedback layout is inflated. Every
 * setContentView overload assigns the two inputs, the submit button and the progress bar. It also
 * connects the back view to close and the submit view to submit.
 */
package com.evrotia.app.news;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

public final class FeedbackActivity_ extends FeedbackBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
    }
    
    /**
     * The saved bundle is unused, so these strings are reloaded from resources on every creation.
     */
    private void initFromBundle(Bundle savedInstanceState) {
        final Resources resources_ = getResources();
        // titleText is filled from the unknown_error_tips string.
        titleText = resources_.getString(R.string.unknown_error_tips);
        emailHint = resources_.getString(R.string.emailTips);
        contentHint = resources_.getString(R.string.feedbackTips);
        emptyContentTip = resources_.getString(R.string.emptyTips);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindViews();
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        bindViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindViews();
    }

    private void bindViews() {
        contentInput = ((EditText) findViewById(R.id.feedbackContent));
        submitButton = ((Button) findViewById(R.id.submit));
        emailInput = ((EditText) findViewById(R.id.email));
        progressBar = ((ProgressBar) findViewById(R.id.loadingProgressbar));
        // The back view gets only a click listener and is not kept in a field.
        View view = findViewById(R.id.back);
        if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View arg_) {
                    close();
                }
            });
        }
        // The submit id is looked up twice, once for the submitButton field and once here for its
        // listener.
        view = findViewById(R.id.submit);
        if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View arg_) {
                    submit();
                }
            });
        }
    }

}
