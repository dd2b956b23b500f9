package com.dalvelia.dicom;

/**
 * Stored pixel values to real values: value * slope + intercept.
 */
public class PixelConversion {

	/**
	 * Slope 2 and intercept -1024 turn a stored 1000 into 976.
	 */
	public final double slope;
	public final double intercept;

	public PixelConversion(double slope, double intercept) {
		this.slope = slope;
		this.intercept = intercept;
	}
}
