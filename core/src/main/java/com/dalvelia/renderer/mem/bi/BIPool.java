package com.dalvelia.renderer.mem.bi;

import com.dalvelia.event.EventManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The image containers of one session that no renderer uses now, kept for the next one of their
 * size.
 */
public class BIPool {

	protected static final Map<String, BIPool> pools = new HashMap<String, BIPool>();

	protected final List<BIContainer> free = new ArrayList<BIContainer>();

	public static synchronized BIPool getMemPool(EventManager man) {
		return pools.computeIfAbsent(man.getSessionId(), id -> new BIPool());
	}

	/** A pooled container of the size, else a new one. */
	public synchronized BIContainer acquire(int width, int height) {
		for (BIContainer c : free)
			if (c.getWidth() == width && c.getHeight() == height) {
				free.remove(c);
				return c;
			}
		return new BIContainer(width, height);
	}

	public synchronized void release(BIContainer cont) {
		if (!free.contains(cont)) free.add(cont);
	}
}
