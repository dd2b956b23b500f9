/*
 * Resampling contract for renderers: it fills an int destination buffer from a source plane
 * described by an origin and column and row step vectors, and returns a boolean result flag.
 */
package com.dalvelia.renderer.sec;

import com.dalvelia.renderer.IResampler;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public interface ISECResampler extends IResampler {
	
	/**
	 * Convenience overload that forwards to the full form with a zero bulge vector and a null
	 * bulge mode, so an implementation only has to supply the full method.
	 */
	default public boolean resample(int[] dst, int dOff, int dWidth, int dHeight, Object srcData, int sWidth, int sHeight, Point3d ori, Vector3d col, Vector3d row, int[] nVolumarkerstate, int svol_bgnd) {
		return resample(dst, dOff, dWidth, dHeight, sWidth, sHeight, ori, col, row, nVolumarkerstate, svol_bgnd, new Vector3d(), null);
	}
	
	public boolean resample(int[] dst, int dOff, int dWidth, int dHeight, 
						int sWidth, int sHeight,
						Point3d vecXlate, Vector3d vecXplus, Vector3d vecYplus,
						int[] nVolumarkerstate,
						int svol_bgnd,
						Vector3d vBulge, String bulgeMode);
}
