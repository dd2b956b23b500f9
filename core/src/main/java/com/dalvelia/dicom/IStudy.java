/*
 * A study of the model: series by UID, and its root.
 */
package com.dalvelia.dicom;

import java.util.Collection;

public interface IStudy extends IDicomNode {

	ISeries getSeries(String seriesInstanceUid);

	Collection<ISeries> getAllSeries();

	IRoot getRoot();
}
