/*
 * Answers reference queries using only the referenced SOP Instance UID keys that
 * MRSpectroscopyInstance collects per series. A series or an instance list counts as referenced
 * when the key of its first instance appears in any of the key sets. The whole-series and
 * instance-list queries always answer false.
 */
package com.dalvelia.med.mr.instance;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IReferenceCheck;
import com.dalvelia.dicom.ISeries;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ReferenceInstanceUidsOnly implements IReferenceCheck {

	/**
	 * One set of instance keys per referenced series, in the order the series were read.
	 */
	protected List<Set<String>> insKeys;
	
	public ReferenceInstanceUidsOnly(List<Set<String>> insKeys) {
		this.insKeys = insKeys;
	}
	
	/* (non-Javadoc)
	 * @see com.dalvelia.dicom.IReferenceCheck#isReferencingSeries(java.util.List)
	 */
	@Override
	public boolean isReferencingSeries(List<IInstance> insts) {
		return isReferencingSeries(insts.iterator());
	}

	/* (non-Javadoc)
	 * @see com.dalvelia.dicom.IReferenceCheck#isReferencingSeries(com.dalvelia.dicom.ISeries)
	 */
	@Override
	public boolean isReferencingSeries(ISeries ser) {
		return isReferencingSeries(ser.getInstances());
	}
	
	/**
	 * Only the first instance is checked, and an empty iterator yields false. The key must match
	 * exactly, for example "uid#0".
	 */
	protected boolean isReferencingSeries(Iterator<IInstance> insts) {
		if (!insts.hasNext()) return false;
		String key = insts.next().getKey();
		
		for (int i = 0; i < insKeys.size(); i++) {
			Set<String> iKeys = insKeys.get(i);
			if (iKeys.contains(key)) {
				return true;
			}
		}
		
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.dalvelia.dicom.IReferenceCheck#isReferencingWholeSeries(com.dalvelia.dicom.ISeries)
	 */
	@Override
	public boolean isReferencingWholeSeries(ISeries ser) {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.dalvelia.dicom.IReferenceCheck#isReferencingInstances(java.util.List)
	 */
	@Override
	public boolean isReferencingInstances(List<IInstance> insts) {
		return false;
	}

}
