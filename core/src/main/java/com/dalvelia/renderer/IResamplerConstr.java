package com.dalvelia.renderer;

import com.dalvelia.dicom.IPixelContainer;

/**
 * Each constructor answers only for the containers it can resample.
 */
public interface IResamplerConstr {

	/** The resampler of the pixel container, null when this one does not handle it. */
	IResampler create(IPixelContainer cont);
}
