/*
 * A series of the model: instances by key, and its study.
 */
package com.dalvelia.dicom;

import java.util.Iterator;

public interface ISeries extends IDicomNode {

	IInstance getInstance(String key);

	Iterator<IInstance> getInstances();

	IStudy getStudy();
}
