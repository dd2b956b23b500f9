package com.dalvelia.dicom;

import java.util.List;

import org.dcm4che2.data.DicomObject;

/**
 * An image set of a hanging protocol with the instances its selectors let through.
 */
public class FilteredImageSet {

	protected final DicomObject imageSet;
	protected final List<IInstance> instances;

	public FilteredImageSet(DicomObject imageSet, List<IInstance> instances) {
		this.imageSet = imageSet;
		this.instances = instances;
	}

	public DicomObject getImageSet() {
		return imageSet;
	}

	public List<IInstance> getInstances() {
		return instances;
	}
}
