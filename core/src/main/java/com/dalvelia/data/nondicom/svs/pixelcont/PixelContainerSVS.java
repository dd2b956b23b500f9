package com.dalvelia.data.nondicom.svs.pixelcont;

import com.dalvelia.data.nondicom.svs.tiff.TiffLoDImage;
import com.dalvelia.dicom.DicomStreamData;
import com.dalvelia.dicom.IHistogram;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IPixelContainer;
import com.dalvelia.dicom.IPixelDataSource;
import com.dalvelia.dicom.PixelConversion;

/**
 * The pixel container of a whole-slide image: its pixels are the base (coarsest) level, from which
 * the finer ones are reached.
 */
public class PixelContainerSVS implements IPixelContainer {

	/**
	 * The coarsest level; finer levels are reached from it through getHigherRes.
	 */
	protected final TiffLoDImage base;

	public PixelContainerSVS(TiffLoDImage base) {
		this.base = base;
	}

	@Override
	public Object getPixels() {
		// Answers the level image itself, not a pixel array, so callers cast to TiffLoDImage.
		return base;
	}

	@Override
	public void setDataContainer(IPixelDataSource pixelData) {
	}

	@Override
	public int[] getOvlPixels() {
		return null;
	}

	/** Slides are colour images: no value range. */
	@Override
	public IHistogram getHistogram(IInstance inst) {
		return null;
	}

	@Override
	public void readPostPixelData(IInstance instance) {
	}

	@Override
	public void releasePixels() {
	}

	@Override
	public PixelConversion getConversion() {
		return null;
	}

	@Override
	public DicomStreamData getOriginal() {
		return null;
	}
}
