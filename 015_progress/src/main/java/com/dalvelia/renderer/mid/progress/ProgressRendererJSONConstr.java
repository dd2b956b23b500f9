/*
 * Factory that builds a JSON progress renderer with the upstream's renderer id and the optional
 * "backgroundImage" string from params, cast to String.
 */
package com.dalvelia.renderer.mid.progress;

import com.dalvelia.renderer.IRenderer;
import com.dalvelia.renderer.IRendererConstr;
import com.dalvelia.renderer.IUpstream;

import java.util.Map;

public class ProgressRendererJSONConstr implements IRendererConstr {

	@Override
	public IRenderer createRenderer(IUpstream before, Map<String,Object> params, Object... args) {
		return new ProgressRendererJSON(before.getRendererId(), (String) params.get("backgroundImage"));
	}

}
