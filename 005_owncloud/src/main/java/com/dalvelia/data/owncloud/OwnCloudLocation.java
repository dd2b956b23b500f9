/*
 * Empty location type: it converts to no DICOM object and reports no protocol.
 */
package com.dalvelia.data.owncloud;

import com.dalvelia.dicom.IDicomConvertible;

import org.dcm4che2.data.DicomObject;

public class OwnCloudLocation implements IDicomConvertible {
	
	@Override
	public DicomObject asDicomObject() { return null; }
	
	public String getProtocol() { return null; }
}
