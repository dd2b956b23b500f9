package com.dalvelia.data.css;

import com.dalvelia.dicom.IDicomConvertible;

import org.dcm4che2.data.DicomObject;

/**
 * The location of a series in the CSS.
 * 
 */
public class CssLocation implements IDicomConvertible {
    
    /**
     * {@inheritDoc}
     * 
     */
    public DicomObject asDicomObject() {
    	// Has no DICOM form; this and getProtocol always return null.
    	return null;
    }

	public String getProtocol() {
		return null;
	}
	
}
