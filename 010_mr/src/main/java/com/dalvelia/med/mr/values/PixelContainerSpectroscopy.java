/*
 * Holds the spectroscopy data of one DICOM object as a double array and hands it out as the pixel
 * data. Most other pixel operations do nothing or return null, and getOriginal throws. The
 * histogram is built lazily and then cached for the container's lifetime.
 */
package com.dalvelia.med.mr.values;

import com.dalvelia.dicom.DicomStreamData;
import com.dalvelia.dicom.IHistogram;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IPixelContainer;
import com.dalvelia.dicom.IPixelDataSource;
import com.dalvelia.dicom.PixelConversion;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class PixelContainerSpectroscopy implements IPixelContainer {

	protected double[] values;
	/**
	 * volatile so that the double-checked lazy creation in getHistogram publishes a fully built
	 * histogram to other threads.
	 */
	protected volatile IHistogram histogram;
	
	public PixelContainerSpectroscopy(DicomObject dcm) {
		this.values = dcm.getDoubles(Tag.SpectroscopyData);
	}

	@Override
	public Object getPixels() {
		return values;
	}

	@Override
	public void setDataContainer(IPixelDataSource pixelData) {
	}

	@Override
	public int[] getOvlPixels() {
		return null;
	}

	@Override
	public IHistogram getHistogram(IInstance inst) {
		// Built from the first instance passed in; later calls return that histogram whatever
		// instance they pass.
		if (histogram == null) {
			synchronized(this) {
				if (histogram == null) {
					histogram = createHistogram(inst);
				}
			}
		}
		return histogram;
	}

	protected IHistogram createHistogram(IInstance inst) {
		return new HistogramSpectroscopy(inst);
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
		throw new RuntimeException("Not Implemented");
	}

}
