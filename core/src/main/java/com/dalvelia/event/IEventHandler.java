package com.dalvelia.event;

/**
 * Receives the events sent to a path it is registered under.
 */
public interface IEventHandler {

	/** Extension point of the handlers that every new session's manager registers, by path. */
	String ExtPt = "com.dalvelia.event.Handler";

	/**
	 * The sends of EventManager always pass a null undo.
	 */
	void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result);

	void handleUndoEvent(IEvent event, IUndoInfo undo, IResultInfo result);

	IDiscardControl provideAccessControl();
}
