/*
 * Waveform instance, made with no series; Series.addInstance sets it when filed.
 */
package com.dalvelia.dicom.internal;

import com.dalvelia.dicom.IEegInstance;

import org.dcm4che2.data.DicomObject;

public class EegInstance extends Instance implements IEegInstance {

	public EegInstance(DicomObject dcm) {
		super(dcm, null);
	}
}
