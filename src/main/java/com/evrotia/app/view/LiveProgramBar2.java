/*
 * Adds its own layout to a LiveProgramBar and defers the base class's item cycling, playback start
 * and program display to a Handler on the constructing thread, logging any RuntimeException from
 * them instead of throwing. Cycling waits five seconds per call, is tracked by cyclePending, and
 * is cancelled when the view leaves the window and restarted when it returns. The inflated flag
 * keeps the layout from being added twice when both create and the framework call onFinishInflate.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;

import com.evrotia.app.entity.LiveGame;
import com.evrotia.app.news.R;

import java.util.ArrayList;

public final class LiveProgramBar2 extends LiveProgramBar {
    private boolean inflated = false;
    private Context context;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, so every
     * posted runnable runs there.
     */
    private Handler handler = new Handler();
    /**
     * Tags each delayed cycle post so removeCallbacksAndMessages can cancel just those posts.
     */
    private final Object cycleToken = new Object();
    private boolean cyclePending = false;
    /**
     * Set only when a pending cycle was cancelled on detach, so attaching again restarts the
     * cycle.
     */
    private boolean cycleStopped = false;

    public LiveProgramBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoader();
    }

    private void initLoader() {
        context = getContext();

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }

        outAnimation = AnimationUtils.loadAnimation(context, R.anim.roll_out);
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.roll_in);
    }

    private void nextIndex() {
        // Stores the inflated children in inherited fields; it must run after the layout is
        // inflated, or every lookup returns null.
        nextItem = (ProgramItemView) findViewById(R.id.nextItem);
        switcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
        currentItem = (ProgramItemView) findViewById(R.id.currentItem);

        rootView = findViewById(R.id.wrapper);

        View nextItem = findViewById(R.id.nextItem);
        if (nextItem != null) {
            nextItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemClicked(v);
                }
            });
        }

        View currentItem = findViewById(R.id.currentItem);
        if (currentItem != null) {
            currentItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemClicked(v);
                }
            });
        }
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;

            // Inflates into this view itself, placing the layout's children under it before the
            // lookups run.
            View.inflate(getContext(), R.layout.live_program_bar, this);
            nextIndex();
        }

        super.onFinishInflate();
    }

    public static LiveProgramBar create(Context context, AttributeSet attrs) {
        LiveProgramBar2 viewer = new LiveProgramBar2(context, attrs);
        viewer.onFinishInflate();
        return viewer;
    }

    @Override
    public void cycleItems() {
        cyclePending = true;
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                // Cleared before the base call, so a later detach cancels nothing and marks
                // nothing stopped unless another cycle has been posted since.
                cyclePending = false;
                try {
                    LiveProgramBar2.super.cycleItems();
                }
                catch (RuntimeException e) {
                    Log.e("LiveProgramBar2_", "A runtime exception was thrown while executing code in a " +
                            "runnable", e);
                }
            }
        }, cycleToken, SystemClock.uptimeMillis() + 5000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (cyclePending) {
            handler.removeCallbacksAndMessages(cycleToken);
            // Example: detaching two seconds into the wait drops the post; reattaching then starts
            // a fresh five-second wait in onAttachedToWindow.
            cyclePending = false;
            cycleStopped = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cycleStopped) {
            cycleStopped = false;
            cycleItems();
        }
    }

    @Override
    public void startPlaying() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LiveProgramBar2.super.startPlaying();
                }
                catch (RuntimeException e) {
                    Log.e("LiveProgramBar2_", "A runtime exception was thrown while executing code in a " +
                            "runnable", e);
                }
            }
        });
    }

    @Override
    public void showPrograms(final ArrayList<LiveGame> dataSource) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The runnable keeps the same list reference, so changes made to the list
                    // before the post runs are what the base class receives.
                    LiveProgramBar2.super.showPrograms(dataSource);
                }
                catch (RuntimeException e) {
                    Log.e("LiveProgramBar2_", "A runtime exception was thrown while executing code in a " +
                                    "runnable", e);
                }
            }
        });
    }
}
