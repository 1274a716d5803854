/*
 * Uses the tone microphone and gives every media source a one-second length, then records
 * near-zero-length takes and answers the dialogs that open after each stop. A take sits in
 * record.mp3 until a dialog renames or deletes it, and the list count is read afterwards to check
 * the reload. The second test seeds the counter kept as "activeTime" in the app's preferences
 * file. With the counter at 2, the first saved take opens nothing more. The second opens a new
 * dialog and sets the counter back to 0.
 */
package com.caldazo.pcmrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The dialogs after a recording stops, and the interstitial from the fourth take. */
@RunWith(RobolectricTestRunner.class)
public class RenameTest {
	private final File folder = Environment.getExternalStorageDirectory();
	private MainActivity activity;

	@Before
	public void start() {
		Takes.toneMicrophone();
		// Every data source reports 1000 ms, so files recorded here need no registration of their
		// own.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	@Test
	public void renameReplaceAndDeleteBranches() throws Exception {
		// A name with a space before its last R is not a "Record N" name and must not break the count.
		Takes.mp3("My Record", 1);
		// The suggested name starts at Record 0 even with "My Record" in the folder.
		Takes.record(activity, 0);
		assertEquals("Record 0", name().getText().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(folder, "Record 0.mp3").exists());
		// The list now shows My Record and Record 0.
		assertEquals(2, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());

		// Keeps this take's size to prove that the replace writes it over the old My Record.
		long take = Takes.record(activity, 0).length();
		assertEquals("Record 1", name().getText().toString());
		// A name that already exists brings a replace question. No goes back to the name dialog,
		// where the name is typed again, and Yes then Yes replaces the file.
		name().setText("My Record");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getText(R.string.tips_delete_replace_message), message());
		answer(DialogInterface.BUTTON_NEGATIVE);
		name().setText("My Record");
		answer(DialogInterface.BUTTON_POSITIVE);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(take, new File(folder, "My Record.mp3").length());

		// Third take: cancelling the name dialog asks about deleting, and No goes back to naming.
		// Cancelling again and answering Yes deletes record.mp3.
		Takes.record(activity, 0);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(activity.getText(R.string.tips_message_delete_file), message());
		answer(DialogInterface.BUTTON_NEGATIVE);
		name();
		answer(DialogInterface.BUTTON_NEGATIVE);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(folder, "record.mp3").exists());
		// Only Record 0.mp3 and My Record.mp3 remain, and the list shows both.
		assertEquals(2, folder.list().length);
		assertEquals(2, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
	}

	@Test
	public void interstitialShowsFromTheFourthCountedRecording() throws Exception {
		SharedPreferences settings = activity.getSharedPreferences("PCMappSettingFile", 0);
		// Seeds the counter at 2 in the same preferences file that SettingActivity uses.
		settings.edit().putInt("activeTime", 2).apply();
		Takes.record(activity, 0);
		answer(DialogInterface.BUTTON_POSITIVE);
		// After the first take only the rename dialog had opened, and it is now closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Takes.record(activity, 0);
		Dialog rename = ShadowDialog.getLatestDialog();
		answer(DialogInterface.BUTTON_POSITIVE);
		// After the second take, a dialog other than the rename dialog is the latest and is
		// showing.
		assertNotSame(rename, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, settings.getInt("activeTime", -1));
	}

	/**
	 * The rename dialog's custom view is the EditText that holds the proposed name.
	 */
	private static EditText name() {
		return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	private static CharSequence message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	/**
	 * Clicks and then idles, so the next dialog is open before the test looks it up.
	 */
	private static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
