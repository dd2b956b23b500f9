/*
 * Builds a renderer stage that hangs below the given upstream stage, set up from parameters and
 * further arguments.
 */
package com.dalvelia.renderer;

import java.util.Map;

public interface IRendererConstr {

	IRenderer createRenderer(IUpstream pre, Map<String, Object> params, Object... args);
}
