package com.dalvelia.renderer;

/**
 * The answer of a stage with nothing to load.
 */
public class NothingToLoadSync implements ILoadCompletedSync {

	/**
	 * One shared instance; it holds no state, so every stage can return it.
	 */
	protected static final NothingToLoadSync instance = new NothingToLoadSync();

	public static NothingToLoadSync getInstance() {
		return instance;
	}

	@Override
	public boolean waitForCompletion() {
		return true;
	}
}
