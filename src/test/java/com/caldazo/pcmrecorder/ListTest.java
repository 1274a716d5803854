/*
 * Writes MP3s into external storage with Takes.mp3, which also gives the media player shadow each
 * file's length, then starts MainActivity and works the list. It checks row order and texts, the
 * play panel that a tap puts in place of a row, delete with its confirm dialog, and share through
 * a choice dialog. Looper time is moved on with idleFor, so play progress advances by exact
 * milliseconds.
 */
package com.caldazo.pcmrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The list of recordings, its play panel, delete and share. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {
	@Test
	public void listHoldsEveryMp3NewestFirstWithDateDurationAndSize() throws Exception {
		// Four takes of 1 to 4 seconds, so the length text of each row ends in the digit from its
		// file name.
		for (int seconds = 1; seconds <= 4; seconds++) {
			Takes.mp3("take" + seconds, seconds);
		}
		// A file that is not an MP3, which the list must leave out; hence the count of 4.
		new File(Environment.getExternalStorageDirectory(), "notes.txt").createNewFile();
		// Ages the files so that, in the order the folder lists them, they are the 4th, 3rd, 1st and 2nd
		// newest: an order that a stale comparison in the sort leaves unsorted.
		int[] rank = {3, 2, 0, 1};
		int k = 0;
		// rank[k] counts minutes back from a fixed time, so rank 0 is the newest. The folder's own
		// listing order decides which file gets which rank.
		for (File file : Environment.getExternalStorageDirectory().listFiles()) {
			if (file.getName().endsWith(".mp3")) {
				file.setLastModified(1_700_000_000_000L - rank[k++] * 60_000L);
			}
		}
		ListView list = (ListView) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.listView);
		assertEquals(4, list.getAdapter().getCount());
		// Each row must be strictly older than the one before it. Starting at Long.MAX_VALUE lets
		// the first row pass.
		long previous = Long.MAX_VALUE;
		for (int i = 0; i < 4; i++) {
			View row = list.getAdapter().getView(i, null, list);
			File file = new File(Environment.getExternalStorageDirectory(), text(row, R.id.title_record));
			assertTrue(file.lastModified() < previous);
			previous = file.lastModified();
			assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(previous)), text(row, R.id.textView_data));
			// The fifth character of "takeN.mp3" is N, the take's seconds, so take3 must read
			// 00:00:03.
			assertEquals("00:00:0" + file.getName().charAt(4), text(row, R.id.textView_record_length));
			// Only the unit is checked: one 8000 Hz second of MP3 lands in the kilobyte range.
			assertTrue(text(row, R.id.text_data_size).matches("\\d+(\\.\\d+)?KB"));
		}
	}

	@Test
	public void playPanelPlaysPausesSeeksAndEnds() throws Exception {
		Takes.mp3("take", 2);
		ListView list = (ListView) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.listView);
		View panel = select(list, 0);
		View play = panel.findViewById(R.id.playButton);
		SeekBar bar = (SeekBar) panel.findViewById(R.id.progressSoundPlay);
		// After pressPlay the player has run 500 ms of a 2000 ms file. The bar's max is therefore
		// the duration in milliseconds, and its progress is 500.
		pressPlay(play);
		assertTrue(play.isSelected());
		assertEquals(2000, bar.getMax());
		assertEquals(500, bar.getProgress());
		// Pausing and then letting 500 ms pass must leave progress at 500, so the bar stops with
		// the player.
		play.performClick();
		idle(500);
		assertFalse(play.isSelected());
		assertEquals(500, bar.getProgress());
		play.performClick();
		assertTrue(play.isSelected());
		// Acts out a drag: start tracking, move to 1500, stop tracking. 200 ms later progress must
		// be 1700. The next 1000 ms go past the 2000 ms end, after which the button is unselected
		// and progress is back at 0.
		SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
		seek.onStartTrackingTouch(bar);
		bar.setProgress(1500);
		seek.onStopTrackingTouch(bar);
		idle(200);
		assertEquals(1700, bar.getProgress());
		idle(1000);
		assertFalse(play.isSelected());
		assertEquals(0, bar.getProgress());
	}

	@Test
	public void playOnAFileThatCannotBeOpenedLeavesTheNextPressFreeToPlay() throws Exception {
		Takes.mp3("take", 1);
		ListView list = (ListView) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.listView);
		View panel = select(list, 0);
		View play = panel.findViewById(R.id.playButton);
		// Forgets the file's media info, so the player can no longer open it.
		ShadowMediaPlayer.resetStaticState();
		// The first press cannot open the file. The file is then written and registered again, and
		// the second press must start playing, with max 1000 for the one-second take.
		pressPlay(play);
		Takes.mp3("take", 1);
		pressPlay(play);
		assertTrue(play.isSelected());
		assertEquals(1000, ((SeekBar) panel.findViewById(R.id.progressSoundPlay)).getMax());
	}

	@Test
	public void deleteAsksThenRemovesTheFileAndTheReceiverReloadsTheList() throws Exception {
		// Two takes. The file at row 0 is taken from the row's title, since the sort decides which
		// one comes first.
		File first = Takes.mp3("first", 1);
		Takes.mp3("second", 1);
		ListView list = (ListView) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.listView);
		File chosen = new File(Environment.getExternalStorageDirectory(), text(list.getAdapter().getView(0, null, list), R.id.title_record));
		select(list, 0).findViewById(R.id.delete_button).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getContext().getText(R.string.Tips_deleteMessage), shadowOf(ask).getMessage());
		// Cancelling must keep the file. After a Yes it is gone, and the list reloads to a single
		// row.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertTrue(chosen.exists());
		select(list, 0).findViewById(R.id.delete_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(chosen.exists());
		assertEquals(1, list.getAdapter().getCount());
		// Only the file that was not chosen is still there.
		assertTrue(first.exists() || new File(Environment.getExternalStorageDirectory(), "second.mp3").exists());
	}

	@Test
	public void shareSendsTheChosenRecordingAndNothingOpensWithoutRecordings() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// With no recordings, pressing share must open no dialog at all.
		activity.findViewById(R.id.buttonSendMail).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// older gets a fixed past time and newer keeps the current time, so newer is item 0 and
		// clicking item 1 picks older.
		Takes.mp3("older", 1).setLastModified(1_700_000_000_000L);
		File newer = Takes.mp3("newer", 1);
		File older = new File(Environment.getExternalStorageDirectory(), "older.mp3");
		activity.findViewById(R.id.buttonSendMail).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("newer.mp3", shadowOf(choose).getItems()[0].toString());
		shadowOf(choose).clickOnItem(1);
		choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		// The started intent must send the chosen file as a file Uri with a generic binary type,
		// and the other file must be left alone.
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("application/octet-stream", sent.getType());
		assertEquals(Uri.fromFile(older), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(newer.exists());
	}

	/** Taps the row and returns the play panel that replaces it. */
	private static View select(ListView list, int position) {
		// performItemClick needs the row's view. The panel is read back from the same position
		// after the looper has run.
		list.performItemClick(list.getChildAt(position), position, position);
		idle(0);
		return list.getChildAt(position);
	}

	/** Presses play, lets the background thread set up the player, then plays for half a second. */
	private static void pressPlay(View play) throws InterruptedException {
		play.performClick();
		// The player is set up on a thread the looper does not drive, so real time passes before
		// 500 ms of looper time are run.
		Thread.sleep(300);
		idle(500);
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
