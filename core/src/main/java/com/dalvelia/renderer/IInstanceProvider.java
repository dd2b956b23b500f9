/*
 * Lets a renderer give the single instance it shows, or all of the instances it shows.
 */
package com.dalvelia.renderer;

import com.dalvelia.dicom.IInstance;

import java.util.List;

/**
 * A renderer showing instances.
 */
public interface IInstanceProvider {

	IInstance getInstance();

	List<IInstance> getInstances();
}
