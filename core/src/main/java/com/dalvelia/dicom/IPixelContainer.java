package com.dalvelia.dicom;

/**
 * The pixel data of one or more instances.
 */
public interface IPixelContainer {

	/**
	 * The type depends on the container: an int array, or a level image for slides.
	 */
	Object getPixels();

	void setDataContainer(IPixelDataSource pixelData);

	int[] getOvlPixels();

	IHistogram getHistogram(IInstance inst);

	void readPostPixelData(IInstance instance);

	void releasePixels();

	PixelConversion getConversion();

	DicomStreamData getOriginal();
}
