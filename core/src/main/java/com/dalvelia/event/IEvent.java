package com.dalvelia.event;

/**
 * An event with its payload and destination: a handler provider, else a path of the session's
 * registry.
 */
public interface IEvent {

	/**
	 * Ids come from EventManager.getEventId.
	 */
	int getEventId();

	<T> T getPayload();

	void setPayload(Object payload);

	/**
	 * A non-null provider takes precedence, and the path is then ignored.
	 */
	void setDestination(IEventHandlerProvider<?> provider, String path);

	/** the destination path, null when a provider was given */
	String getPath();

	EventDiscardInfo getDiscardInfo();

	void setDiscardInfo(EventDiscardInfo discardInfo);

	void setPriority(EventPriority priority);

	/** A persistent event is kept, the last one per path and event id, for handlers registered later. */
	void setPersistent(boolean persistent);

	/** Runs the handlers in the calling thread and answers what they put into the result. */
	IResultInfo sendSync();

	/** Runs the handlers on the session's worker thread. */
	void sendAsync();
}
