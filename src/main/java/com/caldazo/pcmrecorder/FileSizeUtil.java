/*
 * Turns a path into size text: getSize adds up file lengths, going down into folders recursively,
 * and formatFileSize picks B, KB, MB or GB at 1024-based limits with at most two decimals.
 */
package com.caldazo.pcmrecorder;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size of a file, or of the files in a folder, as text in the fitting unit.
 */
public class FileSizeUtil {

	public static String getAutoFileOrFilesSize(String filePath) {
		return formatFileSize(getSize(new File(filePath)));
	}

	private static long getSize(File file) {
		// Anything that is not a folder, including a path that does not exist, answers with
		// File.length, which is 0 for a missing file.
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		// listFiles gives null for a folder it cannot read, so such a folder counts as 0 bytes.
		if (files != null) {
			for (File child : files) {
				size += getSize(child);
			}
		}
		return size;
	}

	private static String formatFileSize(long size) {
		// The pattern "0.##" drops trailing zeros: 1536 bytes gives 1.5KB and 1024 gives 1KB.
		DecimalFormat df = new DecimalFormat("0.##");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
