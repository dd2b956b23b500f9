package com.dalvelia.markup.sc;

import com.dalvelia.renderer.trafo.TrafoStack;

import java.util.Map;

public class StateMapper {

	/** The stack the map puts in place of the given one (as a capture does), else the given one. */
	public static TrafoStack mapTrafoStack(Map<TrafoStack, TrafoStack> trafoMap, TrafoStack tStack) {
		// A null map, or a stack with no entry, keeps the given stack.
		TrafoStack mapped = trafoMap == null ? null : trafoMap.get(tStack);
		return mapped != null ? mapped : tStack;
	}
}
