package com.dalvelia.dicom;

/**
 * Where a pixel container takes its raw pixel data from.
 */
public interface IPixelDataSource {

	/**
	 * Raw stored bytes; null while nothing has been read yet.
	 */
	byte[] getPixelData();
}
