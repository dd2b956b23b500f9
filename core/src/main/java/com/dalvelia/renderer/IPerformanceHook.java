package com.dalvelia.renderer;

/**
 * A renderer that takes a target for the times of its steps.
 */
public interface IPerformanceHook {
}
