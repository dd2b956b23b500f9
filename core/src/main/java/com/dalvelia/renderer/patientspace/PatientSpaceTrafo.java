package com.dalvelia.renderer.patientspace;

import javax.vecmath.Matrix4d;

/**
 * Data (pixel or sample) coordinates to patient coordinates.
 */
public class PatientSpaceTrafo {

	protected final Matrix4d dataToPatient;

	public PatientSpaceTrafo(Matrix4d dataToPatient) {
		this.dataToPatient = dataToPatient;
	}

	/**
	 * Returns a copy, so callers cannot change the stored transform through it.
	 */
	public Matrix4d getDataToPatient() {
		return new Matrix4d(dataToPatient);
	}
}
