/*
 * Top of the data model: studies by Study Instance UID in arrival order, series locations, and the
 * current selection. Objects are filed through assureStudy and then Study.assureSeries, both under
 * locks.
 */
package com.dalvelia.dicom.internal;

import com.dalvelia.dicom.IDicomConvertible;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IRoot;
import com.dalvelia.dicom.ISeries;
import com.dalvelia.dicom.IStudy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class Root implements IRoot {

	protected final Map<String, Study> studies = new LinkedHashMap<String, Study>();
	protected final Map<String, IDicomConvertible> seriesLocations = new LinkedHashMap<String, IDicomConvertible>();
	protected List<IInstance> selection = new ArrayList<IInstance>();

	@Override
	public synchronized IStudy getStudy(String studyInstanceUid) { return studies.get(studyInstanceUid); }

	/**
	 * A copy, so callers can iterate while other threads add studies.
	 */
	@Override
	public synchronized Collection<IStudy> getStudies() { return new ArrayList<IStudy>(studies.values()); }

	@Override
	public List<IInstance> getAllInstances() {
		List<IInstance> all = new ArrayList<IInstance>();
		for (IStudy study : getStudies()) {
			for (ISeries series : study.getAllSeries()) {
				for (Iterator<IInstance> itr = series.getInstances(); itr.hasNext();) {
					all.add(itr.next());
				}
			}
		}
		return all;
	}

	@Override
	public synchronized List<IInstance> getSelection() { return selection; }

	@Override
	public synchronized void setSelection(List<IInstance> selection) { this.selection = selection; }

	@Override
	public synchronized void addSeriesLocations(Map<String, ? extends IDicomConvertible> locations) {
		// A later location for the same Series Instance UID replaces the earlier one.
		seriesLocations.putAll(locations);
	}

	/** The study of the object, made when it is the first of its study. */
	public synchronized Study assureStudy(DicomObject obj) {
		Study study = studies.get(obj.getString(Tag.StudyInstanceUID));
		if (study == null) {
			// The first object of a study gives the study its DICOM object.
			studies.put(obj.getString(Tag.StudyInstanceUID), study = new Study(obj, this));
		}
		return study;
	}
}
