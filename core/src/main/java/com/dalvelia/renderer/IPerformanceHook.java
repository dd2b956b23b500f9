package com.dalvelia.renderer;

public interface IPerformanceHook {

	void setPerformanceTarget(IPerformanceTarget perf);
}
