/*
 * Selection wrapper for a spectroscopy instance that forwards reference queries and the component
 * count to the wrapped instance.
 */
package com.dalvelia.med.mr.instance;

import com.dalvelia.dicom.IDicomNode;
import com.dalvelia.dicom.IRefInstance;
import com.dalvelia.dicom.ISeries;
import com.dalvelia.dicom.internal.SelInstance;

import java.util.List;

public class SelMRSpectroscopyInstance extends SelInstance<IRefInstance> implements IRefInstance {

	public SelMRSpectroscopyInstance(IRefInstance instance) {
		super(instance);
	}

	@Override
	public List<ISeries> getReferencedSeries() {
		return instance.getReferencedSeries();
	}

	@Override
	public List<? extends IDicomNode> getReferencedNodes() {
		return instance.getReferencedNodes();
	}

	public int getComponentsPerSample() {
		// The cast needs the wrapped instance to be an MRSpectroscopyInstance, as
		// createSelInstance supplies; any other IRefInstance raises ClassCastException.
		return ((MRSpectroscopyInstance)instance).getComponentsPerSample();
	}

}
