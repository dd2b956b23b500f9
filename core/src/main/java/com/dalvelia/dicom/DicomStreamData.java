package com.dalvelia.dicom;

import java.io.IOException;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.io.DicomInputStream;

/**
 * The pixel data of an object read from a stream.
 */
public class DicomStreamData implements IPixelDataSource {

	protected final DicomObject dcm;
	protected byte[] pixelData;

	public DicomStreamData(DicomObject dcm) {
		this.dcm = dcm;
	}

	/** Takes the pixel data the stream has read into the object. */
	public void read(DicomInputStream in) throws IOException {
		// Must run after the stream has parsed the pixel data into the object; until then
		// getPixelData answers null.
		pixelData = dcm.getBytes(Tag.PixelData);
	}

	@Override
	public byte[] getPixelData() {
		return pixelData;
	}
}
