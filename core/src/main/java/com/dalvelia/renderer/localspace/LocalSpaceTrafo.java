package com.dalvelia.renderer.localspace;

import com.dalvelia.renderer.trafo.TrafoStack;

import javax.vecmath.Matrix4d;

/**
 * The user's zoom and pan: local to display.
 */
public class LocalSpaceTrafo {

	protected final Matrix4d localToDisplay = TrafoStack.identity();

	/** the live matrix */
	public Matrix4d getLocalToDisplay() {
		// Changes made to the returned matrix change this transform.
		return localToDisplay;
	}

	public boolean isIdentity() {
		// An exact element comparison; a matrix off by rounding counts as not identity.
		return localToDisplay.equals(TrafoStack.identity());
	}

	/** Moves this transform into the stack's patient to local matrix and becomes identity. */
	public void applyTo(TrafoStack stack) {
		Matrix4d m = new Matrix4d(localToDisplay);
		// localToDisplay times patientToLocal, so patient to display stays the same after the
		// reset below.
		m.mul(stack.getPatientToLocal());
		stack.getPatientToLocal().set(m);
		localToDisplay.setIdentity();
	}
}
