/*
 * Builds an MRSpectroRendererSwing from params and args[0], which must be the IInstance; the
 * upstream argument is not used.
 */
package com.dalvelia.renderer.tail.mr;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.renderer.IRenderer;
import com.dalvelia.renderer.IRendererConstr;
import com.dalvelia.renderer.IUpstream;

import java.util.Map;

public class MRSpectroRendererSwingConstr implements IRendererConstr {

	@Override
	public IRenderer createRenderer(IUpstream pre, Map<String, Object> params, Object... args) {
		return new MRSpectroRendererSwing((IInstance) args[0], params);
	}

}
