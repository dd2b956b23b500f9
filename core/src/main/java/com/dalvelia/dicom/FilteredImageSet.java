package com.dalvelia.dicom;

import java.util.List;

import org.dcm4che2.data.DicomObject;

/**
 * An image set of a hanging protocol with the instances its selectors let through.
 */
public class FilteredImageSet {

	public FilteredImageSet(DicomObject imageSet, List<IInstance> instances) {
	}
}
