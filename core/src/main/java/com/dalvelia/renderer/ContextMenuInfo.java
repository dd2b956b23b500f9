package com.dalvelia.renderer;

/**
 * Where and how a context menu was asked for.
 */
public class ContextMenuInfo {
}
