/*
 * Builds the JSON renderer, ignoring the upstream and casting the first extra argument to the
 * instance, which may be null.
 */
package com.dalvelia.renderer.tail.sr;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.renderer.IRenderer;
import com.dalvelia.renderer.IRendererConstr;
import com.dalvelia.renderer.IUpstream;

import java.util.Map;

public class SRRendererJSONConstr implements IRendererConstr {
	public IRenderer createRenderer( final IUpstream pre, final Map<String, Object> params, final Object... args ){
		return new SRRendererJSON( params, (IInstance) args[0] );
	}
}
