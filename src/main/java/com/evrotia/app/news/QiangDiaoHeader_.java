/*
 * A subclass of PollResultView built from XML with a context and attributes. When inflation
 * finishes, it binds the title, subtitle, support and oppose labels, counts, bars and banner
 * image, then calls bindClickListeners. The initialized flag makes this binding run once, even if
 * onFinishInflate is called again.
 */
package com.evrotia.app.news;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

public final class QiangDiaoHeader_
    extends PollResultView
{
    private Context context;
    private boolean initialized = false;

    public QiangDiaoHeader_(Context context, AttributeSet attributes) {
        super(context, attributes);
        initContext();
    }

    private void initContext() {
        // Keeps the view's own context as a field.
        context = getContext();
        if (context instanceof Activity) {
            Activity activity_ = ((Activity) context);
        }
    }

    private void initViews() {
        opposeCountView = ((TextView) findViewById(R.id.opposeCount));
        supportLabel = ((TextView) findViewById(R.id.supportTitle));
        opposeBar = ((ImageView) findViewById(R.id.opposeComment));
        supportBar = ((ImageView) findViewById(R.id.supportComment));
        subtitleView = ((TextView) findViewById(R.id.introduction));
        supportCountView = ((TextView) findViewById(R.id.supportCount));
        opposeLabel = ((TextView) findViewById(R.id.opposeTitle));
        titleView = ((TextView) findViewById(R.id.title));
        nightImage = ((ImageView) findViewById(R.id.banner));
        // Runs after every view field is assigned.
        bindClickListeners();
    }

    @Override
    public void onFinishInflate() {
        // Guards against a second onFinishInflate, so views are bound and listeners attached only
        // once.
        if (!initialized) {
            initialized = true;
            initViews();
        }
        // The parent's onFinishInflate runs after binding, so the view fields are already set when
        // it runs.
        super.onFinishInflate();
    }

}
