package com.dalvelia.renderer.vol;

import java.util.BitSet;

/**
 * The bricks of a volume, x fastest: which of them are loaded.
 */
public interface IBrickIterator {

	/**
	 * Bit x + XBricks * (y + YBricks * z) is set once that brick has loaded.
	 */
	BitSet getAvailability();

	int getXBricks();

	int getYBricks();

	int getZBricks();
}
