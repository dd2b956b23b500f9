package com.dalvelia.data;

import java.io.FilterInputStream;
import java.io.InputStream;

import org.dcm4che2.data.DicomObject;

/**
 * Where loaders hand the streams they read and, once read, the objects in them.
 */
public class DumpHandler {

	/**
	 * The stream is wrapped without changing what is read.
	 */
	public DumpStream createDumpStream(Object loader, InputStream in) {
		return new DumpStream(in);
	}

	/**
	 * The base does nothing on close.
	 */
	public void closeDumpStream(DumpStream stream, DicomObject dcm) {
	}

	/** The stream a loader reads through. */
	public static class DumpStream extends FilterInputStream {

		public DumpStream(InputStream in) {
			super(in);
		}
	}
}
