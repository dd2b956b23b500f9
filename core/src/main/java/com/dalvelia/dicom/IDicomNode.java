package com.dalvelia.dicom;

import org.dcm4che2.data.DicomObject;

/**
 * A node of the data model (study, series or instance) with its DICOM attributes.
 */
public interface IDicomNode {

	/**
	 * For a study or series built here, these are the attributes of its first instance.
	 */
	DicomObject getDicomObject();
}
