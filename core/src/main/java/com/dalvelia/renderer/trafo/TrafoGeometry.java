/*
 * A TrafoStack's geometry: planar or volumetric.
 */
package com.dalvelia.renderer.trafo;

public enum TrafoGeometry {
	Planar, Volumetric
}
