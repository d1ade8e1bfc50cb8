/*
 * Share screen that reads the text and image URL extras from its launching Intent into inherited
 * fields, then binds the layout's views and buttons. onCreate loads the extras before
 * super.onCreate and setContentView. Every setContentView overload runs initViews, which ends in
 * populateViews, so the fields are filled before populateViews copies them into the views. Back
 * finishes the screen, and Submit passes the edited text to submitShare.
 */
package com.evrotia.app.share.sina;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.evrotia.app.news.R;

public final class SinaPostActivity_
    extends SinaShareBaseActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView on the following lines, because that call reaches
        // populateViews, which reads text and imageUrl.
        initState(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sina_share_panel);
    }

    private void initState(Bundle savedInstanceState) {
        loadIntentExtras();
    }

    private void initViews() {
        contentEdit = (EditText) findViewById(R.id.txtContent);
        previewImage = (ImageView) findViewById(R.id.imagePreview);
        {
            View view = findViewById(R.id.btnBack);
            // A layout without this button simply gets no back handler.
            if (view!= null) {
                final SinaPostActivity_ activity = this;
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        activity.closeActivity();
                    }
                });
            }
        }
        {
            View view = findViewById(R.id.btnSubmit);
            if (view!= null) {
                final SinaPostActivity_ activity = this;
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        activity.submitShare(view);
                    }
                });
            }
        }
        // Runs only after contentEdit and previewImage are looked up, since populateViews writes
        // into both.
        populateViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initViews();
    }

    private <T >T castExtra(Object objectValue) {
        // The cast is unchecked here. The real type check happens when the result is assigned to a
        // String field, inside the caller's try, so a wrong-typed extra raises ClassCastException
        // there.
        return ((T) objectValue);
    }

    private void loadIntentExtras() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("imageUrl")) {
                try {
                    // On a failed cast the field keeps its current value, which after setIntent is
                    // the value from the earlier Intent.
                    imageUrl = castExtra(extras_.get("imageUrl"));
                } catch (ClassCastException e) {
                    Log.e("SinaPostActivity_", ("Could not cast extra to expected type, the field is left to its default value"), e);
                }
            }
            if (extras_.containsKey("text")) {
                try {
                    text = castExtra(extras_.get("text"));
                } catch (ClassCastException e) {
                    Log.e("SinaPostActivity_", ("Could not cast extra to expected type, the field is left to its default value"), e);
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Refreshes the fields only; views already populated are not updated until populateViews
        // runs again.
        loadIntentExtras();
    }

}
