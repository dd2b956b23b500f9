package com.dalvelia.renderer.tail.empty;

import com.dalvelia.renderer.IRenderer;
import com.dalvelia.renderer.IRendererConstr;
import com.dalvelia.renderer.IUpstream;

import java.util.Map;

public class EmptyRendererConstr implements IRendererConstr {
  /**
   * Ignores pre, params and args; the upstream link comes only through set on the returned
   * renderer.
   */
  @Override
  public IRenderer createRenderer(IUpstream pre, Map<String, Object> params, Object... args) {
    return new EmptyRenderer();
  }
}
