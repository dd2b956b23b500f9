package com.dalvelia.markup.basic;

import com.dalvelia.dicom.FilteredImageSet;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.ImageSetContainer;
import com.dalvelia.renderer.IRenderer;

import org.dcm4che2.data.DicomObject;

/**
 * The text of an annotation field of a view; null leaves the field out.
 */
public interface IFormatter {

	Object format(int tag, DicomObject dcm, IRenderer ren, IInstance ins, FilteredImageSet imgSet, ImageSetContainer cont);
}
