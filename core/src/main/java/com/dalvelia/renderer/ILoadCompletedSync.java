package com.dalvelia.renderer;

/**
 * What setState answers; NothingToLoadSync answers true at once.
 */
public interface ILoadCompletedSync {

	/** Waits until the load is done; answers whether it succeeded. */
	boolean waitForCompletion();
}
