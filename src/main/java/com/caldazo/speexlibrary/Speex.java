package com.caldazo.speexlibrary;

/**
 * Speex denoise path over the native library "speexlibrary" (loaded by the caller): each frame is
 * noise-suppressed, Speex-encoded, and decoded again.
 */
public class Speex {
	/** Native codec state, set by open and cleared by close. */
	private long handle;
	private int sampleRate = 8000;

	/** Keeps the rate for open, which picks the narrow, wide or ultra-wide mode from it. */
	public int getSpeexQualityFromSampleRate(int rate) {
		sampleRate = rate;
		return rate <= 8000 ? 8 : 10;
	}

	public void open(int quality) {
		open(quality, sampleRate);
	}

	private native void open(int quality, int sampleRate);

	public native int getFrameSize();

	/** Encoded frames, each as one length byte followed by its bytes. */
	public native byte[] encodeGetByteArray(short[] pcm, int offset, int length);

	public native int getDecodeFrameSize();

	/** Decodes whole frames, so the result holds at least as many samples as were encoded. */
	public native short[] decodeGetShortArray(byte[] data, int length);

	public native void close();
}
