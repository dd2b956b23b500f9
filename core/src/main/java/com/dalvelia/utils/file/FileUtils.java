package com.dalvelia.utils.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

	/**
	 * Reads the stream to its end; the caller closes it.
	 */
	public static byte[] readFile(InputStream in) {
		try {
			return in.readAllBytes();
		} catch (IOException x) {
			// Unchecked, so callers need no throws clause; the cause is kept.
			throw new UncheckedIOException(x);
		}
	}

	public static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	/** Puts the content of each file of the ZIP stream under its name. */
	public static void unzip(InputStream in, Map<String, byte[]> content) throws IOException {
		ZipInputStream zip = new ZipInputStream(in);
		// getNextEntry closes the previous entry; null marks the end.
		for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
			// Directories are skipped, a repeated name keeps the last content, and the caller
			// closes the stream.
			if (!e.isDirectory()) content.put(e.getName(), zip.readAllBytes());
		}
	}
}
