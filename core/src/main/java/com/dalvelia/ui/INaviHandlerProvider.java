package com.dalvelia.ui;

/**
 * A widget with a navigation handler.
 */
public interface INaviHandlerProvider {
}
