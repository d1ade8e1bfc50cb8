/*
 * Binds the indicator and pager once, when inflation finishes, and sizes the view. Slide display
 * and slide refresh are then queued on the handler, and the database load is handed to
 * AsyncExecutor, so each of these calls returns before the parent's work has run.
 */
package com.evrotia.app.news;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;

import com.norsarix.util.AsyncExecutor;
import com.evrotia.app.db.SlideShow;
import com.evrotia.app.view.UnderlinePageIndicator;

import java.util.List;

/**
 * Wraps the parent's slide methods. showSlides and refreshSlides are posted to the handler, and
 * loadFromDb is passed to AsyncExecutor.execute. In all three, a RuntimeException is logged, not
 * thrown to the caller.
 */
public final class HeadLineSlideShow_
    extends SlideShowView
{

    private Context context;
    private boolean initialized = false;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this view.
     */
    private Handler handler = new Handler();

    public HeadLineSlideShow_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Keeps the view's own context in a field.
        context = getContext();
        if (context instanceof Activity) {
            Activity aa = ((Activity) context);
        }
    }

    /**
     * pageIndicator and viewPager are fields of the parent class, so they must be assigned before
     * adjustHeight and the slide methods use them. The children exist only once inflation is done.
     */
    private void bindViews() {
        pageIndicator = ((UnderlinePageIndicator) findViewById(R.id.indicator));
        viewPager = ((ViewPager) findViewById(R.id.viewPager));
        adjustHeight();
    }

    @Override
    public void onFinishInflate() {
        // The flag makes the binding run only once, even if onFinishInflate is called again.
        // Binding happens before super.onFinishInflate, so the parent already sees the assigned
        // fields.
        if (!initialized) {
            initialized = true;
            bindViews();
        }
        super.onFinishInflate();
    }

    @Override
    public void showSlides(final List<SlideShow> slides) {
        // The list is used later, when the runnable runs, not at the time of the call.
        handler.post(new Runnable() {


            @Override
            public void run() {
                try {
                    HeadLineSlideShow_.super.showSlides(slides);
                } catch (final RuntimeException e) {
                    Log.e("HeadLineSlideShow_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void refreshSlides(final List<SlideShow> slides) {
        handler.post(new Runnable() {


            @Override
            public void run() {
                try {
                    HeadLineSlideShow_.super.refreshSlides(slides);
                } catch (final RuntimeException e) {
                    Log.e("HeadLineSlideShow_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void loadFromDb() {
        AsyncExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    HeadLineSlideShow_.super.loadFromDb();
                } catch (final RuntimeException e) {
                    Log.e("HeadLineSlideShow_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
