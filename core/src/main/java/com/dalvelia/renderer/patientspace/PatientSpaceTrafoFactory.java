package com.dalvelia.renderer.patientspace;

import com.dalvelia.renderer.trafo.TrafoStack;

import org.dcm4che2.data.DicomObject;

public class PatientSpaceTrafoFactory {

	protected static final PatientSpaceTrafoFactory instance = new PatientSpaceTrafoFactory();

	public static PatientSpaceTrafoFactory getInstance() {
		return instance;
	}

	/** The patient space of an object: its data coordinates are patient coordinates. */
	public PatientSpaceTrafo createPatientSpaceTrafo(DicomObject dcm) {
		// Every object gets the identity; the header is not read, so a null one is accepted.
		return new PatientSpaceTrafo(TrafoStack.identity());
	}
}
