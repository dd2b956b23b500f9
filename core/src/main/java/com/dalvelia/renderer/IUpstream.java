package com.dalvelia.renderer;

import com.dalvelia.event.EventDiscardInfo;
import com.dalvelia.renderer.mem.bi.BIPool;

import java.util.Map;

/**
 * A stage with a stage below it.
 */
public interface IUpstream extends IRenderer {

	void add(IDownstream next);

	void setIndex(int idx);

	BIPool getMemPool();

	void setUpdatePath(String path);

	void processChildrenParams(int idx, Map<String, Object> params, Object... args);

	int getWidth();

	int getHeight();

	/** An update request that says where it stands in an interaction. */
	default void updateRequest(EventDiscardInfo disc) {
		updateRequest();
	}
}
