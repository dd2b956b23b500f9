package com.dalvelia.event;

/**
 * The token a handler gives for deciding which of its queued events may be dropped.
 */
public interface IDiscardControl {
}
