package com.dalvelia.utils.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class FileUtils {

	/**
	 * Reads the stream to its end; the caller closes it.
	 */
	public static byte[] readFile(InputStream in) {
		try {
			return in.readAllBytes();
		} catch (IOException x) {
			throw new UncheckedIOException(x);
		}
	}

	public static byte[] readFile(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return in.readAllBytes();
		}
	}
}
