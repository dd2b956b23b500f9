package com.dalvelia.dicom.sopclasshandler;

import com.dalvelia.dicom.DicomStreamData;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.ISeries;
import com.dalvelia.dicom.internal.Series;

import java.util.List;

import org.dcm4che2.data.DicomObject;

/**
 * Makes the instances of the objects of one SOP class; registered by the attribute "sopclass".
 */
public interface ISOPClassHandler {

	/**
	 * The extension point that DataBuilder loads handlers from, keyed by their "sopclass"
	 * attribute.
	 */
	String ExtPt = "com.dalvelia.dicom.SOPClassHandler";

	/** Adds the instances of the object to the series (when given) and to the list (when given). */
	void handleLightWeight(DicomObject dcm, Series series, List<IInstance> generatedInstances);

	/** Gives the series' instances of the object their pixel data; answers the instances it made. */
	List<IInstance> handlePixel(DicomObject dcm, DicomStreamData pixelData, ISeries series);
}
