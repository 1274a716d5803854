/*
 * Builds sparse files of exact lengths with RandomAccessFile.setLength, so the 1 GB case needs no
 * real disk space. It then checks the text at each unit change and for a whole folder.
 */
package com.caldazo.pcmrecorder;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;

/** The size text: each unit from its boundary, and a folder as the sum of its files. */
public class FileSizeUtilTest {
	@Test
	public void sizeTextSwitchesUnitAtEachBoundary() throws Exception {
		File folder = Files.createTempDirectory("sizes").toFile();
		assertEquals("1023B", size(folder, "a", 1023));
		assertEquals("1KB", size(folder, "b", 1024));
		assertEquals("1.5KB", size(folder, "c", 1536));
		// Here the folder holds 1023 + 1024 + 1536 = 3583 bytes. 3583 / 1024 is about 3.499, which
		// rounds to 3.5KB.
		assertEquals("3.5KB", FileSizeUtil.getAutoFileOrFilesSize(folder.getPath()));
		assertEquals("1MB", size(folder, "d", 1L << 20));
		assertEquals("1GB", size(folder, "e", 1L << 30));
	}

	private static String size(File folder, String name, long length) throws Exception {
		File file = new File(folder, name);
		try (RandomAccessFile sparse = new RandomAccessFile(file, "rw")) {
			sparse.setLength(length);
		}
		file.deleteOnExit();
		return FileSizeUtil.getAutoFileOrFilesSize(file.getPath());
	}
}
