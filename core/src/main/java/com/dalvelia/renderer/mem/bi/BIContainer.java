package com.dalvelia.renderer.mem.bi;

import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Images of one size (RGB, so JPEG can encode them), reused after they are freed.
 */
public class BIContainer {

	protected final int width, height;
	protected final Deque<BufferedImage> free = new ArrayDeque<BufferedImage>();

	protected BIContainer(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * The container when it has the size, else one of the pool (the container going back to it);
	 * count is the number of images the caller holds at once.
	 */
	public static BIContainer accessContainer(BIPool pool, BIContainer cont, int width, int height, int count) {
		// Same size keeps the caller's container, e.g. 512x512 asked of a 512x512 one returns it.
		if (cont != null && cont.width == width && cont.height == height) return cont;
		// A container of another size goes back to the pool before a new one is acquired.
		if (cont != null) pool.release(cont);
		return pool.acquire(width, height);
	}

	public synchronized BufferedImage alloc() {
		// Reuses the image freed last; a new one is made only when none is free.
		return free.isEmpty() ? new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB) : free.pop();
	}

	public synchronized void free(BufferedImage img) {
		free.push(img);
	}

	public int getWidth() { return width; }

	public int getHeight() { return height; }
}
