/*
 * Describes a named module with availability, an about image and child modules.
 */
package com.dalvelia.modules;

import java.util.List;

public interface IModule {

	String ExtPt = "com.dalvelia.modules.Module";

	String getName();

	boolean isAvailable();

	byte[] getAboutImage();

	List<IModule> getSubModules();

}
