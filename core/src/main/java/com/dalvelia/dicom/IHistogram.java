package com.dalvelia.dicom;

/**
 * The value range of an instance's pixels.
 */
public interface IHistogram {

	/**
	 * Both bounds lie inside the range; the double getters answer the same bounds.
	 */
	int getMinValue();

	int getMaxValue();

	double getMinValueDbl();

	double getMaxValueDbl();
}
