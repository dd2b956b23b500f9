package com.dalvelia.markup.layer;

/**
 * The layer a markup is drawn in.
 */
public interface IMarkupLayer {
}
