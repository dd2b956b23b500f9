package com.dalvelia.data;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

/**
 * Keeps a copy of what loaders read: each stream's bytes go to &lt;folder&gt;/&lt;SOP Instance UID&gt;.dcm
 * when it is closed.
 */
public class DumpHandler {

	protected final File folder;

	public DumpHandler(File folder) {
		this.folder = folder;
	}

	public DumpStream createDumpStream(Object loader, InputStream in) {
		return new DumpStream(in);
	}

	public void closeDumpStream(DumpStream stream, DicomObject dcm) throws IOException {
		Files.write(new File(folder, dcm.getString(Tag.SOPInstanceUID) + ".dcm").toPath(), stream.copy.toByteArray());
	}

	/** A stream that copies what is read from it. */
	public static class DumpStream extends FilterInputStream {
		protected final ByteArrayOutputStream copy = new ByteArrayOutputStream();

		public DumpStream(InputStream in) {
			super(in);
		}

		public int read() throws IOException {
			int b = super.read();
			if (b >= 0) copy.write(b);
			return b;
		}

		public int read(byte[] buf, int off, int len) throws IOException {
			int n = super.read(buf, off, len);
			if (n > 0) copy.write(buf, off, n);
			return n;
		}
	}
}
