/*
 * Checks that values saved through SettingsStore are restored into ReaderSettings' static fields
 * by init. The activity is built but not created, only to give ResourceInitializer a context
 * before SettingsStore is used.
 */
package com.jb.ggbook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.mini.util.ResourceInitializer;
import com.jb.ggbook.settings.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Reader settings written through SettingsStore come back on the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReaderSettingsTest {

	@Test
	public void settingsSurviveSaveAndLoad() {
		GGBookMini activity = Robolectric.buildActivity(GGBookMini.class).get();
		ResourceInitializer.initResources(activity, R.class, activity.getPackageName());
		ReaderSettings.setFontSize(24);
		ReaderSettings.bsShowType = 1;
		ReaderSettings.volumeSwitch = false;
		ReaderSettings.userId = "42";
		SettingsStore.getInstance().setBsShowType(1);
		SettingsStore.getInstance().saveUserInfo();

		ReaderSettings.setFontSize(16);
		ReaderSettings.bsShowType = 0;
		ReaderSettings.volumeSwitch = true;
		ReaderSettings.userId = "";
		// Every field was overwritten first, so the assertions pass only if init reads the saved
		// values back.
		SettingsStore.getInstance().init();

		// The size set by setFontSize(24) comes back in both fontSizeSetting and fontSize.
		assertEquals(24, ReaderSettings.fontSizeSetting);
		assertEquals(24, ReaderSettings.fontSize);
		assertEquals(1, ReaderSettings.bsShowType);
		assertFalse(ReaderSettings.volumeSwitch);
		assertEquals("42", ReaderSettings.userId);
	}
}
