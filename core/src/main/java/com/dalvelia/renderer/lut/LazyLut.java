package com.dalvelia.renderer.lut;

import com.dalvelia.dicom.IHistogram;
import com.dalvelia.renderer.tf.TF;

import org.json.JSONObject;

/**
 * The lookup table of the transfer function's parameters, made when it is first needed after they
 * changed.
 */
public class LazyLut {

	protected JSONObject params;
	protected IHistogram histogram;
	protected LookupTable lut;
	protected int stateTicket = -1;

	/** New parameters; without a window they take the histogram's range, when one is given. */
	public synchronized void applyParamsTF(JSONObject params, IHistogram histogram) {
		this.params = params;
		this.histogram = histogram;
		// Dropped so the next accessLut builds it anew from these parameters.
		lut = null;
		// The first application turns -1 into 0.
		stateTicket++;
	}

	/** -1 until parameters are applied; rises with each application */
	public synchronized int getStateTicket() {
		return stateTicket;
	}

	/** The table, null while there are no parameters with a window. */
	public synchronized LookupTable accessLut() {
		if (lut != null || params == null) return lut;
		if (!TF.hasInfo(params) && histogram != null) {
			// Writes the window into params: min -1000 and max 3000 give center 1000, width 4000.
			TF.setWindow(params, (histogram.getMinValueDbl() + histogram.getMaxValueDbl()) / 2, histogram.getMaxValueDbl() - histogram.getMinValueDbl());
		}
		// Still no window: lut stays null and is tried again on the next call.
		if (TF.hasInfo(params)) lut = new LookupTable(params.getDouble("center"), params.getDouble("width"));
		return lut;
	}
}
