package com.dalvelia.renderer.img.svs;

import com.dalvelia.data.nondicom.svs.pixelcont.PixelContainerSVS;
import com.dalvelia.dicom.IPixelContainer;
import com.dalvelia.renderer.IResampler;
import com.dalvelia.renderer.IResamplerConstr;

/**
 * Constructor of {@link ResamplerSVS}.
 */
public class ResamplerSVSConstr implements IResamplerConstr {

    /**
     * Create resampling object for a pixel container.<br>
     * The conditions, when a resampler can create a specialized resampler (and potentially get specified) are specific to the tracked class, and always have to be checked and suitable actions are to do depending on the result.
     *
     * @param cont - pixel container to create resampling for
     * @return resampler for it, or null if it is no SVS pixel container
     */
    @Override
    public IResampler create( IPixelContainer cont) {
        // Only SVS pixel containers get this resampler; any other container, null included, gets
        // null so other constructors can take it.
        if (cont instanceof PixelContainerSVS) return new ResamplerSVS();
        return null;
    }
}
