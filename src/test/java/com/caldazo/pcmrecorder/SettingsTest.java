/*
 * Goes from the main screen's settings button to SettingActivity with the intent that button
 * started, picks an entry, and brings the main activity back through restart and resume. It then
 * checks the label and records at the new rate. The second test writes the preference keys
 * directly and records one take per stored index, and decode checks each frame's rate.
 */
package com.caldazo.pcmrecorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings button opens the sample-rate setting; back on the main screen it takes effect. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void chosenRateShowsOnTheMainScreenAndIsRecordedAndPreselected() throws Exception {
		Takes.toneMicrophone();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.imageButton).performClick();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// Pauses and stops the main activity as if it were behind the settings screen, so coming
		// back goes through restart.
		main.pause().stop();

		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, intent).setup();
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
				((TextView) settings.get().findViewById(R.id.textLocation)).getText().toString());
		Spinner spinner = (Spinner) settings.get().findViewById(R.id.spinner_sample_rate);
		assertEquals(4, spinner.getCount());
		// Index 2 is 32000. The idle lets the selection listener run and store it.
		spinner.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		settings.pause().stop().destroy();

		main.restart().resume();
		assertEquals("32000 High quality",
				((TextView) main.get().findViewById(R.id.textViewSampleRate)).getText().toString());
		// Takes.decode fails unless every frame is at 32000 Hz.
		Takes.decode(Takes.record(main.get(), 100), 32000);

		// A fresh settings screen must preselect the stored index 2.
		Spinner again = (Spinner) Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.spinner_sample_rate);
		assertEquals(2, again.getSelectedItemPosition());
	}

	@Test
	public void eachStoredIndexRecordsAtItsRateAndAnyOtherIndexAt8000() throws Exception {
		Takes.toneMicrophone();
		// Index 4 lies past the four labels, and that take must fall back to 8000 Hz.
		int[][] indexAndRate = { { 0, 8000 }, { 1, 16000 }, { 3, 44100 }, { 4, 8000 } };
		for (int[] setting : indexAndRate) {
			RuntimeEnvironment.getApplication().getSharedPreferences("PCMappSettingFile", 0).edit()
					.putInt("kSampleRate", setting[0]).putString("kSampleRateString", "label").commit();
			File take = Takes.record(Robolectric.setupActivity(MainActivity.class), 100);
			Takes.decode(take, setting[1]);
			// Removes the take before the next round writes its own record.mp3.
			take.delete();
		}
	}
}
