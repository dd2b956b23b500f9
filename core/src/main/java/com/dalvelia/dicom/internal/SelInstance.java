/*
 * Wraps an instance for a selection and forwards each IInstance call to it. The two reference
 * getters need a wrapped IRefInstance; otherwise their cast throws ClassCastException.
 */
package com.dalvelia.dicom.internal;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IPixelContainer;
import com.dalvelia.dicom.IRefInstance;
import com.dalvelia.dicom.IReferenceCheck;
import com.dalvelia.dicom.ISeries;

import java.util.Collection;

import org.dcm4che2.data.DicomObject;

/**
 * The copy of an instance in a selection; answers for the instance it wraps.
 */
public class SelInstance<T extends IInstance> implements IInstance {

	protected T instance;

	public SelInstance(T instance) {
		this.instance = instance;
	}

	@Override
	public DicomObject getDicomObject() { return instance.getDicomObject(); }

	/**
	 * The key is the wrapped instance's, so lookups by key find the filed original.
	 */
	@Override
	public String getKey() { return instance.getKey(); }

	@Override
	public int getFrameNr() { return instance.getFrameNr(); }

	@Override
	public ISeries getSeries() { return instance.getSeries(); }

	@Override
	public IPixelContainer getPixelContainer() { return instance.getPixelContainer(); }

	/**
	 * Returns itself, so a selection copy is never wrapped twice.
	 */
	@Override
	public IInstance createSelInstance() { return this; }

	public Iterable<Collection<DicomObject>> getReferences() { return ((IRefInstance) instance).getReferences(); }

	public IReferenceCheck getReferenceCheck() { return ((IRefInstance) instance).getReferenceCheck(); }
}
