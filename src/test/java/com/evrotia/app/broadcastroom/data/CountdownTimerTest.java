/*
 * Checks that a CountdownTimer given a 1000 ms span and a 250 ms interval does nothing until
 * start(), then ticks and finishes exactly once, and that cancel() on a restarted run keeps
 * onFinish from running. Both callbacks append a label to the shared events list, and advance()
 * moves Robolectric's main-looper clock instead of waiting in real time.
 */
package com.evrotia.app.broadcastroom.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CountdownTimerTest {

    /**
     * Written by both callbacks; it is cleared between the finished run and the cancelled one, so
     * the last check sees only the second run.
     */
    private final List<String> events = new ArrayList<>();

    private CountdownTimer timer(long millis, long interval) {
        return new CountdownTimer(millis, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                events.add("tick");
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        };
    }

    /**
     * Runs every main-looper message due within this much virtual time, so a 1000 ms countdown
     * completes inside advance(1100) with no real sleeping.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void countsDownOnceStartedAndStopsWhenCancelled() {
        CountdownTimer timer = timer(1000, 250);
        // Two seconds pass before start() to show that building the timer schedules nothing.
        advance(2000);
        assertEquals(0, events.size());
        timer.start();
        advance(1100);
        assertEquals("finish", events.get(events.size() - 1));
        assertEquals(1, java.util.Collections.frequency(events, "finish"));
        assertEquals(true, events.contains("tick"));

        events.clear();
        // The same instance is restarted after finishing; at 300 ms of a 1000 ms span it is
        // mid-count when cancelled, and the following 2000 ms would have covered its finish.
        timer.start();
        advance(300);
        timer.cancel();
        advance(2000);
        assertEquals(false, events.contains("finish"));
    }
}
