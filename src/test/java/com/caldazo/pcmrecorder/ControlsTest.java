/*
 * Drives MainActivity under Robolectric. It taps the sound and denoise buttons, sends Back key
 * events and answers the exit dialog, and gives the microphone a source that throws. It also
 * deletes the storage folder before a take, and steps the lifecycle to watch the wake lock and the
 * options menu. Queued work is run with the main looper's idle before each check. Takes.press and
 * Takes.await start a recording's threads and wait for them.
 */
package com.caldazo.pcmrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPowerManager;

/** The toggles, the Back key, a failing microphone, the wake lock and the menu. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	@Test
	public void muteAndDenoiseToggleBothWays() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		View sound = activity.findViewById(R.id.sound_button);
		View denoise = activity.findViewById(R.id.ButtonDenoise);
		// Both toggles are pressed once, then both again, so the second half checks that each goes
		// back to its first state. The mute is read from the music stream of AudioManager, not
		// only from the button.
		sound.performClick();
		denoise.performClick();
		assertTrue(sound.isSelected());
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		sound.performClick();
		denoise.performClick();
		assertFalse(sound.isSelected());
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		assertFalse(denoise.isSelected());
	}

	@Test
	public void backKeyAsksAndOnlyYesExits() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		AlertDialog exit = pressBack(activity);
		// The message is compared as literal text, not through a string resource.
		assertEquals("Exit Now?", shadowOf(exit).getMessage().toString());
		assertFalse(activity.isFinishing());
		// A No answer must leave the activity running even after the queued work has run.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		pressBack(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Sends a down and then an up event, as a real key press does, then idles so a dialog opened
	 * from posted work exists before it is fetched.
	 */
	private static AlertDialog pressBack(MainActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void microphoneThatCannotOpenShowsRecordFailAndStops() throws Exception {
		List<AudioRecord> opened = new ArrayList<>();
		// The provider notes each AudioRecord it is asked for and then throws, so opening the
		// microphone fails. The list lets the test check afterwards that the record ended
		// uninitialized.
		ShadowAudioRecord.setSourceProvider(record -> {
			opened.add(record);
			throw new IllegalStateException("no microphone");
		});
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// press returns the threads that the tap started. await joins each of them for up to 10
		// seconds and then runs what they posted, so the failure dialog exists before the asserts.
		Takes.await(Takes.press(activity));
		assertEquals(activity.getText(R.string.record_fail),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The button is back on its stop drawable and the timer on zero, so the screen has
		// returned to its idle look.
		assertEquals(R.drawable.recording_stop_button,
				shadowOf(activity.findViewById(R.id.recordButton).getBackground()).getCreatedFromResId());
		assertEquals("00:00:00", ((TextView) activity.findViewById(R.id.myChronometer)).getText().toString());
		assertEquals(AudioRecord.STATE_UNINITIALIZED, opened.get(0).getState());
		// The source provider is static, so it is cleared here to keep later tests in the same
		// process from getting the throwing microphone.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void storageThatCannotTakeTheFileShowsRecordFail() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// File.delete removes a folder only while it is empty, so the assert also proves the
		// folder held nothing. The take then has no folder to write its file into.
		assertTrue(Environment.getExternalStorageDirectory().delete());
		Takes.await(Takes.press(activity));
		assertEquals(activity.getText(R.string.record_fail),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void wakeLockHeldWhileResumedAndMenuInflates() {
		// setup runs create, start and resume, so the wake lock should be held by now. The
		// shadow's latest wake lock is taken to be the one the activity made.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		controller.pause();
		assertFalse(lock.isHeld());
		controller.resume();
		assertTrue(lock.isHeld());
		// RoboMenu stands in for the options panel's menu. onCreatePanelMenu must return true and
		// put the settings item first.
		Menu menu = new RoboMenu(controller.get());
		assertTrue(controller.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertEquals(R.id.action_settings, menu.getItem(0).getItemId());
	}
}
