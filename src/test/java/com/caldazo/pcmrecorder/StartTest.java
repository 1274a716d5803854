/*
 * Starts MainActivity with no recordings and no saved setting, and checks its opening state. The
 * timer is at zero and the label is the 8000 entry that index 0 gives. The banner container's
 * first child is the imported ad layout class, and the list's empty view shows the empty-folder
 * text.
 */
package com.caldazo.pcmrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.ssp.mobile.AdBaiduLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher activity opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void mainScreenShowsTimerDefaultRateBannerAndEmptyList() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals("00:00:00", ((TextView) activity.findViewById(R.id.myChronometer)).getText().toString());
		// With no stored index the main screen shows the first of SettingActivity's labels, which
		// the test resources give as "8000 Normal quality".
		assertEquals("8000 Normal quality", ((TextView) activity.findViewById(R.id.textViewSampleRate)).getText().toString());
		ViewGroup banner = (ViewGroup) activity.findViewById(R.id.ssp_banner_container);
		assertTrue(banner.getChildAt(0) instanceof AdBaiduLayout);
		// The empty view is visible because the folder holds no MP3.
		View empty = ((ListView) activity.findViewById(R.id.listView)).getEmptyView();
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(activity.getText(R.string.record_empty_file), ((TextView) empty).getText());
	}
}
