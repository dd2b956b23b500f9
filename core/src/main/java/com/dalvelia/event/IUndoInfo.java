package com.dalvelia.event;

/**
 * What a handler records to reverse its change.
 */
public interface IUndoInfo {
}
