package com.dalvelia.renderer.trafo;

/**
 * A stage whose transforms others may read.
 */
public interface ITrafoStackProvider {

	/**
	 * Callers changing a stack apart from the provider should take a clone.
	 */
	TrafoStack getTrafoStack();
}
