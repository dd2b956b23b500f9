package com.dalvelia.renderer;

/**
 * A renderer whose chain makes frameables.
 */
public interface IFrameableProvider {
}
