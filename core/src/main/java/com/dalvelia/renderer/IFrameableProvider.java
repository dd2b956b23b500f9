package com.dalvelia.renderer;

public interface IFrameableProvider {

	IFrameable createFrameable(int width, int height);
}
