package com.dalvelia.renderer.trafo;

/**
 * The transforms of a stack at one moment.
 */
public class TrafoState {
}
