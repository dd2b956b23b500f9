package com.dalvelia.renderer.trafo;

import com.dalvelia.renderer.localspace.LocalSpaceTrafo;
import com.dalvelia.renderer.patientspace.PatientSpaceTrafo;
import com.dalvelia.utils.IntHashtable;

public class TrafoFactory {

	protected static final TrafoFactory instance = new TrafoFactory();

	public static TrafoFactory getInstance() {
		return instance;
	}

	/** A stack of the given spaces; dims are the display set's dimensions by axis. */
	public TrafoStack createCustomTrafo(PatientSpaceTrafo pTrafo, LocalSpaceTrafo local, String[] axes, TrafoGeometry geometry, IntHashtable<?> dims) {
		// Keeps the given spaces themselves; patient-to-local starts at identity and the display
		// size at zero.
		return new TrafoStack(pTrafo, local, axes, geometry);
	}
}
