package com.dalvelia.renderer.trafo;

import javax.vecmath.Matrix4d;

/**
 * The transforms of a stack at one moment.
 */
public class TrafoState {

	public final Matrix4d patientToDisplay;
	public final int width, height;

	public TrafoState(Matrix4d patientToDisplay, int width, int height) {
		this.patientToDisplay = patientToDisplay;
		this.width = width;
		this.height = height;
	}
}
