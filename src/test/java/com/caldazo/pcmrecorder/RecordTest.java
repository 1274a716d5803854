/*
 * Before each test, sets a fixed zone that is not UTC and a real-time tone microphone. Each take
 * goes through the record button, and Takes.decode checks that every frame of record.mp3 is layer
 * III mono at the given rate. The checks cover the button drawable and the timer during and after
 * a take, the released microphone, and that a longer take decodes to more samples. They also cover
 * the loudness of the result, the denoised path, and that LAME's flush returns the audio a short
 * last block held back.
 */
package com.caldazo.pcmrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.caldazo.lame.Lame;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Set;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The record button takes the microphone to record.mp3 through LAME, with or without Speex. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	private MainActivity activity;
	private Set<AudioRecord> microphones;

	@Before
	public void start() {
		// A zone away from UTC, where the elapsed time must not take the zone's offset.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
		microphones = Takes.toneMicrophone();
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	@After
	public void restoreZone() {
		// Passing null restores the JVM's first default zone, so later tests do not run at
		// GMT+05:00.
		TimeZone.setDefault(null);
	}

	@Test
	public void recordingGivesMonoMp3OfTheDoubledToneThatGrowsWithLength() throws Exception {
		View button = activity.findViewById(R.id.recordButton);
		Set<Thread> recording = Takes.press(activity);
		assertEquals(R.drawable.recording_state_button, shadowOf(button.getBackground()).getCreatedFromResId());
		Chronometer chronometer = (Chronometer) activity.findViewById(R.id.myChronometer);
		// Calls the tick handler directly. So soon after the press less than a second has passed,
		// so the text must still be 00:00:00 and not show the zone's five hours.
		activity.onChronometerTick(chronometer);
		assertEquals("00:00:00", chronometer.getText().toString());
		short[] shortTake = Takes.decode(Takes.stop(activity, recording), 8000);
		assertEquals(R.drawable.recording_stop_button, shadowOf(button.getBackground()).getCreatedFromResId());
		assertEquals("00:00:00", ((TextView) activity.findViewById(R.id.myChronometer)).getText().toString());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// toneMicrophone's set holds every AudioRecord the app made. The first one must be
		// released once the take stops.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, microphones.iterator().next().getState());
		// A 1.7 s take against the almost instant first take, so its sample count must be larger.
		short[] longTake = Takes.decode(Takes.record(activity, 1700), 8000);
		assertTrue(longTake.length > shortTake.length);
		// The tone's amplitude of 8000 is doubled to 16000: an RMS of about 11300.
		assertEquals(11300, Takes.rms(longTake), 1000);
	}

	@Test
	public void denoisedRecordingStillHoldsTheSound() throws Exception {
		View denoise = activity.findViewById(R.id.ButtonDenoise);
		denoise.performClick();
		assertTrue(denoise.isSelected());
		short[] take = Takes.decode(Takes.record(activity, 100), 8000);
		// Only a floor is checked: the denoised tone must keep an RMS above 3000, well clear of
		// silence.
		assertTrue(Takes.rms(take) > 3000);
	}

	@Test
	public void flushGivesTheSoundThatAShortLastBlockHeldBack() throws Exception {
		// 2000 samples are a quarter of a second at 8000 Hz.
		short[] tone = new short[2000];
		for (int i = 0; i < tone.length; i++) {
			tone[i] = (short) (16000 * Math.sin(2 * Math.PI * 440 * i / 8000));
		}
		Lame lame = new Lame();
		lame.initEncoder(1, 8000, 8000, 1, 2);
		byte[] first = lame.encodeFrame(tone, tone.length);
		// A 10-sample block gives LAME too little for a frame, so no bytes come back. The flush
		// must return that held audio.
		byte[] last = lame.encodeFrame(tone, 10);
		assertEquals(0, last.length);
		// endEncode does not use the array and length it is given, so last only fills those
		// parameters.
		byte[] flushed = lame.endEncode(last, last.length);
		lame.destroyEncoder();
		File file = File.createTempFile("flush", ".mp3");
		Files.write(file.toPath(), first);
		Files.write(file.toPath(), flushed, StandardOpenOption.APPEND);
		short[] pcm = Takes.decode(file, 8000);
		// The two encode calls plus the flush must decode to at least all 2000 input samples.
		assertTrue(pcm.length >= tone.length);
	}
}
