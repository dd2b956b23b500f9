/*
 * Anything that renders itself as a DICOM object, like series locations.
 */
package com.dalvelia.dicom;

import org.dcm4che2.data.DicomObject;

public interface IDicomConvertible {

	DicomObject asDicomObject();
}
