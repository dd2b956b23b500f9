package com.dalvelia.dicom.util;

import com.dalvelia.dicom.DicomStreamData;

import java.io.InputStream;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.io.DicomInputStream;

public class DcmLoad {

	public static DicomInputStream createInStream(InputStream in) {
		return new DicomInputStream(in);
	}

	/** The holder of the pixel data that reading the stream gives the object. */
	public static DicomStreamData createDicomStreamData(DicomObject dcm, DicomInputStream in) {
		// The holder starts empty; its read fills it once the stream has been parsed.
		return new DicomStreamData(dcm);
	}
}
