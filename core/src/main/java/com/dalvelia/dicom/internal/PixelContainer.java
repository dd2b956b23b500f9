/*
 * Decodes an image's raw pixel bytes from its source into an int array and caches it until
 * releasePixels clears it. getHistogram scans that array, and getConversion reads the rescale
 * attributes. getPixels and releasePixels share one lock, so the array is decoded once between
 * releases.
 */
package com.dalvelia.dicom.internal;

import com.dalvelia.dicom.DicomStreamData;
import com.dalvelia.dicom.IHistogram;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IPixelContainer;
import com.dalvelia.dicom.IPixelDataSource;
import com.dalvelia.dicom.PixelConversion;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

/**
 * The native pixel data of an image: stored values of 8 or 16 bits, signed as Pixel Representation
 * says, decoded on first access.
 */
public class PixelContainer implements IPixelContainer {

	protected final DicomObject dcm;
	protected IPixelDataSource source;
	protected int[] pixels;

	public PixelContainer(DicomObject dcm, IPixelDataSource source) {
		this.dcm = dcm;
		this.source = source;
	}

	@Override
	public synchronized Object getPixels() {
		// With no source it returns null and caches nothing.
		if (pixels != null || source == null) return pixels;
		// The bytes are read as little endian whatever the object's transfer syntax.
		ByteBuffer bb = ByteBuffer.wrap(source.getPixelData()).order(ByteOrder.LITTLE_ENDIAN);
		boolean bytes = dcm.getInt(Tag.BitsAllocated) == 8, signed = dcm.getInt(Tag.PixelRepresentation) == 1;
		// Any Bits Allocated other than 8 is read as 16 bits; an odd last byte is dropped, so 5
		// bytes give 2 values.
		pixels = new int[bb.remaining() / (bytes ? 1 : 2)];
		for (int i = 0; i < pixels.length; i++) {
			// The masks keep unsigned values non-negative: byte 0xFF gives 255, and -1 when
			// signed.
			pixels[i] = bytes ? (signed ? bb.get() : bb.get() & 0xff) : (signed ? bb.getShort() : bb.getShort() & 0xffff);
		}
		return pixels;
	}

	@Override
	public void setDataContainer(IPixelDataSource pixelData) {
		this.source = pixelData;
	}

	@Override
	public int[] getOvlPixels() {
		return null;
	}

	/** The range of the stored values. */
	@Override
	public IHistogram getHistogram(IInstance inst) {
		// An empty array leaves min at Integer.MAX_VALUE and max at Integer.MIN_VALUE.
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (int v : (int[]) getPixels()) {
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		final int mn = min, mx = max;
		return new IHistogram() {
			@Override
			public int getMinValue() { return mn; }
			@Override
			public int getMaxValue() { return mx; }
			@Override
			public double getMinValueDbl() { return mn; }
			@Override
			public double getMaxValueDbl() { return mx; }
		};
	}

	@Override
	public void readPostPixelData(IInstance instance) {
	}

	@Override
	public synchronized void releasePixels() {
		pixels = null;
	}

	@Override
	public PixelConversion getConversion() {
		// Missing attributes default to slope 1 and intercept 0, which leave values unchanged.
		return new PixelConversion(dcm.getDouble(Tag.RescaleSlope, 1), dcm.getDouble(Tag.RescaleIntercept, 0));
	}

	@Override
	public DicomStreamData getOriginal() {
		return source instanceof DicomStreamData ? (DicomStreamData) source : null;
	}
}
