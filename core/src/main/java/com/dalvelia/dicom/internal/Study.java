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

	public DicomObject getDicomObject() { return dcm; }

	public IRoot getRoot() { return root; }

	public synchronized ISeries getSeries(String seriesInstanceUid) { return series.get(seriesInstanceUid); }

	public synchronized Collection<ISeries> getAllSeries() { return new ArrayList<ISeries>(series.values()); }

	/** The series of the object, made when it is the first of its series. */
	public synchronized Series assureSeries(DicomObject obj) {
		return series.computeIfAbsent(obj.getString(Tag.SeriesInstanceUID), uid -> new Series(obj, this));
	}
}
