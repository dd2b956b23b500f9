package com.dalvelia.dicom;

import java.util.Collection;
import java.util.List;

import org.dcm4che2.data.DicomObject;

/**
 * An instance that references others.
 */
public interface IRefInstance extends IInstance {

	/** the series of the data model that this instance references */
	List<ISeries> getReferencedSeries();

	/**
	 * RefInstance answers the referenced series of its own root.
	 */
	List<? extends IDicomNode> getReferencedNodes();

	/** the referenced instances, one collection per referenced study */
	Iterable<Collection<DicomObject>> getReferences();

	IReferenceCheck getReferenceCheck();
}
