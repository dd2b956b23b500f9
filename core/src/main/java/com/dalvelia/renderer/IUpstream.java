package com.dalvelia.renderer;

import com.dalvelia.event.EventDiscardInfo;
import com.dalvelia.renderer.mem.bi.BIPool;

/**
 * A stage with a stage below it.
 */
public interface IUpstream extends IRenderer {

	void add(IDownstream next);

	void setIndex(int idx);

	BIPool getMemPool();

	void setUpdatePath(String path);

	int getWidth();

	int getHeight();

	/** An update request that says where it stands in an interaction. */
	default void updateRequest(EventDiscardInfo disc) {
		// Unless overridden, the discard info is dropped and a plain request is made.
		updateRequest();
	}
}
