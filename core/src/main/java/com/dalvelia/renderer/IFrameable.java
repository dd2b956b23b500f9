package com.dalvelia.renderer;

/**
 * What a chain renders into a frame of another view.
 */
public interface IFrameable {
}
