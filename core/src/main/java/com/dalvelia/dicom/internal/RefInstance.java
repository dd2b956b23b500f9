/*
 * Base for instances that reference other series. It finds them by asking its reference check
 * about each series of its own root except its own. getReferences and getReferenceCheck are left
 * to subclasses.
 */
package com.dalvelia.dicom.internal;

import com.dalvelia.dicom.IRefInstance;
import com.dalvelia.dicom.IReferenceCheck;
import com.dalvelia.dicom.IStudy;
import com.dalvelia.dicom.ISeries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.dcm4che2.data.DicomObject;

/**
 * An instance referencing others; subclasses read the references from the object.
 */
public abstract class RefInstance extends Instance implements IRefInstance {

	protected DicomObject reference;
	protected Iterable<Collection<DicomObject>> refs;
	protected IReferenceCheck check;

	public RefInstance(DicomObject reference, ISeries series) {
		super(reference, series);
		this.reference = reference;
	}

	/** The series of this instance's root that the reference check accepts. */
	@Override
	public List<ISeries> getReferencedSeries() {
		List<ISeries> found = new ArrayList<ISeries>();
		// An instance not yet filed in a series has no root to search, so the list stays empty.
		if (series == null) return found;
		for (IStudy study : series.getStudy().getRoot().getStudies()) {
			for (ISeries ser : study.getAllSeries()) {
				// Its own series is skipped even when the check would accept it.
				if (ser != series && getReferenceCheck().isReferencingSeries(ser)) found.add(ser);
			}
		}
		return found;
	}

	@Override
	public List<ISeries> getReferencedNodes() {
		return getReferencedSeries();
	}
}
