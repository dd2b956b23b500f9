package com.dalvelia.dicom;

/**
 * One image, frame or document; its key is "&lt;SOP Instance UID&gt;#&lt;frame number&gt;", frame 0 for a
 * single-frame object.
 */
public interface IInstance extends IDicomNode {

	/**
	 * SOP Instance UID 1.2.3 for a single frame gives the key "1.2.3#0".
	 */
	String getKey();

	int getFrameNr();

	ISeries getSeries();

	IPixelContainer getPixelContainer();

	/** The copy that stands for this instance in a selection. */
	IInstance createSelInstance();
}
