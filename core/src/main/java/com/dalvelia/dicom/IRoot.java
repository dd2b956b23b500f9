package com.dalvelia.dicom;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The data of one channel: studies by Study Instance UID, and the selected instances.
 */
public interface IRoot {

	IStudy getStudy(String studyInstanceUid);

	Collection<IStudy> getStudies();

	/** the instances of all studies and series */
	List<IInstance> getAllInstances();

	/**
	 * Root answers its own list rather than a copy; setSelection replaces it whole.
	 */
	List<IInstance> getSelection();

	void setSelection(List<IInstance> selection);

	/** where the series come from, by Series Instance UID */
	void addSeriesLocations(Map<String, ? extends IDicomConvertible> locations);
}
