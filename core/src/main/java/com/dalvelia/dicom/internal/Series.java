/*
 * Holds one series' instances by getKey in arrival order, with a link to its study. Access is
 * synchronized, and getInstances iterates a snapshot.
 */
package com.dalvelia.dicom.internal;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.ISeries;
import com.dalvelia.dicom.IStudy;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dcm4che2.data.DicomObject;

/**
 * The instances of one series by key, in the order they came.
 */
public class Series implements ISeries {

	protected final DicomObject dcm;
	protected final IStudy study;
	protected final Map<String, IInstance> instances = new LinkedHashMap<String, IInstance>();

	public Series(DicomObject dcm, IStudy study) {
		this.dcm = dcm;
		this.study = study;
	}

	@Override
	public DicomObject getDicomObject() { return dcm; }

	@Override
	public IStudy getStudy() { return study; }

	@Override
	public synchronized IInstance getInstance(String key) { return instances.get(key); }

	@Override
	public synchronized Iterator<IInstance> getInstances() { return new java.util.ArrayList<IInstance>(instances.values()).iterator(); }

	public synchronized void addInstance(Instance instance) {
		instance.setSeries(this);
		// An instance with an existing key replaces the old one but keeps its position;
		// DataBuilder calls getInstance first so that the old one stays.
		instances.put(instance.getKey(), instance);
	}
}
