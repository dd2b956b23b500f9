package com.dalvelia.ui;

/**
 * A tile showing a renderer.
 */
public interface IIbxTileWidget {
}
