/*
 * Checks SettingsManager instances made by ContextSettingsManager.create. It covers the defaults
 * on a fresh install, and that values saved through one instance are read back by another instance
 * made from the same context, which shows they are stored rather than held in the instance.
 * Display modes are written as their int value and read back as a DisplayMode.
 */
package com.evrotia.app.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evrotia.app.config.DisplayMode;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    @Test
    public void defaultsBeforeAnythingIsSaved() {
        SettingsManager settings = ContextSettingsManager.create(RuntimeEnvironment.getApplication());
        assertFalse(settings.isNightMode());
        assertEquals(DisplayMode.NORMAL, settings.getDisplayMode());
        assertNull(settings.getLastUpdate());
        assertTrue(settings.isNotifyEnabled());
        assertEquals("", settings.getVersion());
    }

    @Test
    public void savedValuesAreReadBackByANewInstance() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsManager settings = ContextSettingsManager.create(context);
        settings.setNightMode(true);
        settings.setDisplayMode(DisplayMode.HIGH.getValue());
        settings.setCity("上海");
        // A fixed millisecond value, so the Date read back must equal it to the millisecond.
        Date update = new Date(1700000000000L);
        settings.setLastUpdate(update);

        SettingsManager reloaded = ContextSettingsManager.create(context);
        assertTrue(reloaded.isNightMode());
        assertEquals(DisplayMode.HIGH, reloaded.getDisplayMode());
        assertEquals("上海", reloaded.getCity());
        assertEquals(update, reloaded.getLastUpdate());

        // An unknown stored mode falls back to NORMAL; a cleared update reads as none.
        reloaded.setDisplayMode(7);
        reloaded.clearLastUpdate();
        // The values are written through reloaded but read through settings. The test therefore
        // expects both instances to read the one stored copy, not a value cached when the instance
        // was created.
        assertEquals(DisplayMode.NORMAL, settings.getDisplayMode());
        assertNull(settings.getLastUpdate());
    }
}
