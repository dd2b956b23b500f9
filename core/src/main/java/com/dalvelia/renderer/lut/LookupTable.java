package com.dalvelia.renderer.lut;

/**
 * Values to gray: the window of the center and width spans black to white.
 */
public class LookupTable {

	protected final double center, width;

	public LookupTable(double center, double width) {
		this.center = center;
		// At least 1, so a zero or negative width never divides to infinity or flips the ramp.
		this.width = Math.max(width, 1);
	}

	/** the opaque RGB of the value */
	public int lookup(double value) {
		// E.g. center 40, width 400: value 240 gives 255, 40 gives 128 (0x808080), -160 and below
		// give 0.
		int g = (int) Math.round(Math.min(1, Math.max(0, (value - center) / width + 0.5)) * 255);
		return 0xff000000 | g << 16 | g << 8 | g;
	}
}
