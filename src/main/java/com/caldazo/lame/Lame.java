package com.caldazo.lame;

/**
 * MP3 encoder over LAME (native library "lame", loaded by the caller).
 */
public class Lame {
	/** Native encoder state, set by initEncoder and cleared by destroyEncoder. */
	private long handle;

	public native void initEncoder(int numChannels, int inSampleRate, int outSampleRate, int vbrMode, int quality);

	/**
	 * Size of the sample and MP3 buffers for a block of the given size: LAME's worst case of
	 * 1.25 bytes a sample plus 7200 bytes.
	 */
	public int getRequireBufferSize(int minBufferBytes) {
		return minBufferBytes * 5 / 4 + 7200;
	}

	/** Encodes the first samples of pcm and returns exactly the MP3 bytes produced. */
	public native byte[] encodeFrame(short[] pcm, int samples);

	/** Flushes the encoder into its own buffer; the given buffer and length are not used. */
	public native byte[] endEncode(byte[] buffer, int length);

	public native void destroyEncoder();

	/** Encodes a raw 16-bit mono PCM file to MP3 with the settings of initEncoder. */
	public native void encodeFile(String inPath, String outPath);
}
