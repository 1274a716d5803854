package com.caldazo.pcmrecorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;

import com.caldazo.lame.Lame;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Test helper: a real-time microphone playing a tone, a take through the record button, and its MP3 read back. */
final class Takes {
	/** Delivers a 440 Hz tone in real time at each record's rate; a blocking read waits for all it asks. Returns the records read. */
	static Set<AudioRecord> toneMicrophone() {
		Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new HashMap<>();
		ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
			final long start = System.nanoTime();
			long delivered = 0;

			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				int rate = record.getSampleRate();
				int count = blocking ? size : 1;
				while ((System.nanoTime() - start) * rate / 1_000_000_000L < delivered + count) {
					Thread.yield();
				}
				for (int i = 0; i < count; i++, delivered++) {
					buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * delivered / rate));
				}
				return count;
			}
		}));
		return sources.keySet();
	}

	/** Presses record, waits, presses again and waits for the recording to be written and the rename dialog to open. */
	static File record(MainActivity activity, long millis) throws InterruptedException {
		Set<Thread> recording = press(activity);
		Thread.sleep(millis);
		return stop(activity, recording);
	}

	/** Presses the record button and returns the threads that the press started. */
	static Set<Thread> press(MainActivity activity) {
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		activity.findViewById(R.id.recordButton).performClick();
		Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
		started.removeAll(before);
		return started;
	}

	/** Presses the record button again and waits for the recording and the stop's threads to end. */
	static File stop(MainActivity activity, Set<Thread> recording) throws InterruptedException {
		recording.addAll(press(activity));
		await(recording);
		return new File(Environment.getExternalStorageDirectory(), "record.mp3");
	}

	/** Waits for the threads to end, then runs what they posted to the main looper. */
	static void await(Set<Thread> threads) throws InterruptedException {
		for (Thread thread : threads) {
			thread.join(10000);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Decodes the file; every frame must be MPEG layer III, mono, at the given rate, and the frames must fill the file. */
	static short[] decode(File file, int rate) throws Exception {
		Bitstream stream = new Bitstream(new FileInputStream(file));
		Decoder decoder = new Decoder();
		short[] pcm = new short[0];
		long bytes = 0;
		Header header;
		while ((header = stream.readFrame()) != null) {
			assertEquals(3, header.layer());
			assertEquals(Header.SINGLE_CHANNEL, header.mode());
			assertEquals(rate, header.frequency());
			bytes += header.framesize + 4;
			SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(header, stream);
			int length = pcm.length;
			pcm = Arrays.copyOf(pcm, length + samples.getBufferLength());
			System.arraycopy(samples.getBuffer(), 0, pcm, length, samples.getBufferLength());
			stream.closeFrame();
		}
		stream.close();
		assertEquals(file.length(), bytes);
		return pcm;
	}

	/** Writes a tone of the given length as name.mp3 to external storage through Lame, and tells the host's media player its length. */
	static File mp3(String name, int seconds) throws Exception {
		System.loadLibrary("lame");
		short[] tone = new short[8000 * seconds];
		for (int i = 0; i < tone.length; i++) {
			tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
		}
		Lame lame = new Lame();
		lame.initEncoder(1, 8000, 8000, 1, 2);
		byte[] frames = lame.encodeFrame(tone, tone.length);
		byte[] flushed = lame.endEncode(frames, frames.length);
		lame.destroyEncoder();
		File file = new File(Environment.getExternalStorageDirectory(), name + ".mp3");
		Files.write(file.toPath(), frames);
		Files.write(file.toPath(), flushed, StandardOpenOption.APPEND);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
		return file;
	}

	/** Root mean square of the samples. */
	static double rms(short[] pcm) {
		double sum = 0;
		for (short sample : pcm) {
			sum += (double) sample * sample;
		}
		return Math.sqrt(sum / pcm.length);
	}

	private Takes() {
	}
}
