package com.dalvelia.dicom;

import org.dcm4che2.data.DicomObject;

/**
 * The image sets of a view, as its hanging protocol defines them.
 */
public class ImageSetContainer {

	/**
	 * Kept as given; nothing here reads its image sets.
	 */
	protected final DicomObject hangingProtocol;

	public ImageSetContainer(DicomObject hangingProtocol) {
		this.hangingProtocol = hangingProtocol;
	}

	public DicomObject getHangingProtocol() {
		return hangingProtocol;
	}
}
