package com.dalvelia.renderer;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Fills destination pixels from source data along a plane given by its origin and its column and
 * row vectors.
 */
public interface IResampler {

	/** Answers whether all of the data could be drawn. */
	boolean resample(int[] dest, int destOffset, int destWi, int destHi, Object srcData, int srcWi, int srcHi, Point3d origin,
			Vector3d columnV, Vector3d rowV, int[] layerOffsetV, int zOriginOffset);
}
