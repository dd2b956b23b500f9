/*
 * One study: its series by Series Instance UID in arrival order, with a link to its root.
 * assureSeries makes a series on demand under the study's lock, and getAllSeries returns a copy.
 */
package com.dalvelia.dicom.internal;

import com.dalvelia.dicom.IRoot;
import com.dalvelia.dicom.ISeries;
import com.dalvelia.dicom.IStudy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class Study implements IStudy {

	protected final DicomObject dcm;
	protected final IRoot root;
	protected final Map<String, Series> series = new LinkedHashMap<String, Series>();

	public Study(DicomObject dcm, IRoot root) {
		this.dcm = dcm;
		this.root = root;
	}

	@Override
	public DicomObject getDicomObject() { return dcm; }

	@Override
	public IRoot getRoot() { return root; }

	@Override
	public synchronized ISeries getSeries(String seriesInstanceUid) { return series.get(seriesInstanceUid); }

	@Override
	public synchronized Collection<ISeries> getAllSeries() { return new ArrayList<ISeries>(series.values()); }

	/** The series of the object, made when it is the first of its series. */
	public synchronized Series assureSeries(DicomObject obj) {
		Series s = series.get(obj.getString(Tag.SeriesInstanceUID));
		if (s == null) {
			// The first object of a series gives it its DICOM object, and later objects with the
			// same UID reuse that series. A null UID also works as a key of the LinkedHashMap.
			series.put(obj.getString(Tag.SeriesInstanceUID), s = new Series(obj, this));
		}
		return s;
	}
}
