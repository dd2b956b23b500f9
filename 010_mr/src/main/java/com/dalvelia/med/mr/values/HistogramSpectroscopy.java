/*
 * Finds the minimum and maximum spectroscopy values once, at construction, and exposes them only
 * as doubles; the int getters throw.
 */
package com.dalvelia.med.mr.values;

import com.dalvelia.dicom.IHistogram;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.med.mr.instance.SelMRSpectroscopyInstance;

import org.dcm4che2.data.Tag;

public class HistogramSpectroscopy implements IHistogram {

	protected double minValue;
	protected double maxValue;
	
	public HistogramSpectroscopy(IInstance inst) {
		double[] values = inst.getDicomObject().getDoubles(Tag.SpectroscopyData);
		
		// The instance must be a SelMRSpectroscopyInstance, or the cast throws.
		int comps = ((SelMRSpectroscopyInstance)inst).getComponentsPerSample();
		
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		// Steps by the component count, so for complex data only the first value of each pair is
		// read: [3, -1, 5, 2] with comps 2 reads 3 and 5, giving min 3 and max 5. With no values,
		// min stays Double.MAX_VALUE and max stays -Double.MAX_VALUE.
		for (int i = 0; i < values.length; i += comps) {
			double value = values[i];
			if (min > value) min = value;
			if (max < value) max = value;
		}
		
		this.minValue = min;
		this.maxValue = max;
	}
	
	@Override
	public int getMinValue() {
		throw new RuntimeException("Method not allowed");
	}

	@Override
	public int getMaxValue() {
		throw new RuntimeException("Method not allowed");
	}

	public double getMinValueDbl() {
		return minValue;
	}

	public double getMaxValueDbl() {
		return maxValue;
	}

}
