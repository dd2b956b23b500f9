package com.dalvelia.data.amazon.internal;

import com.dalvelia.dicom.IDicomConvertible;

import org.dcm4che2.data.DicomObject;

/**
 * Both methods return null.
 */
public class AmazonLocation  implements IDicomConvertible {

    @Override
    public DicomObject asDicomObject () {
        return null;
    }

    public String getProtocol () {
        return null;
    }

}
