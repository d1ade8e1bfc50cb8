/*
 * Binds a header view's banner image and two text fields from its own children once the framework
 * finishes inflating it. It inflates no layout of its own, so the XML declaring this view must
 * contain headerSpecialBanner, headerCategory and headerSpecialTitle, or those fields stay null.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;
import com.evrotia.app.news.R;

public final class SpecialHeader_
    extends SpecialHeaderView
{
    private boolean inflated = false;
    private Context context;

    public SpecialHeader_(Context context) {
        super(context);
        initContext();
    }

    public SpecialHeader_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext();
    }

    private void initContext() {
        context = getContext();
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
        }
    }

    private void bindViews() {
        imageView = ((ImageView) findViewById(R.id.headerSpecialBanner));
        issueText = ((TextView) findViewById(R.id.headerCategory));
        titleText = ((TextView) findViewById(R.id.headerSpecialTitle));
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps a repeated onFinishInflate from binding again, while the superclass call
        // runs every time, after binding.
        if (!inflated) {
            inflated = true;
            bindViews();
        }
        super.onFinishInflate();
    }

}
