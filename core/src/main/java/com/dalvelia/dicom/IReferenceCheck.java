package com.dalvelia.dicom;

import java.util.List;

/**
 * Tells whether a referencing instance refers to series or instances.
 */
public interface IReferenceCheck {

	boolean isReferencingSeries(List<IInstance> insts);

	/**
	 * RefInstance calls this to choose the series that getReferencedSeries answers.
	 */
	boolean isReferencingSeries(ISeries ser);

	boolean isReferencingWholeSeries(ISeries ser);

	boolean isReferencingInstances(List<IInstance> insts);
}
