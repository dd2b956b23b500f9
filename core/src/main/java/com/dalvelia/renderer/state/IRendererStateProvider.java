package com.dalvelia.renderer.state;

/**
 * A stage whose view state others may read.
 */
public interface IRendererStateProvider {
}
