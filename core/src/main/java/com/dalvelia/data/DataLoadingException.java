package com.dalvelia.data;

/**
 * A load that failed, with a title for the user and a message that explains it.
 */
public class DataLoadingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DataLoadingException(String code, String title, String message, Throwable cause) {
		this(code, title, message, cause, false);
	}

	/** With retry, trying again later may succeed. */
	public DataLoadingException(String code, String title, String message, Throwable cause, boolean retry) {
		// The message reads "<title>: <message>", e.g. "Unknown protocol: No data handler is
		// registered for: x".
		super(title + ": " + message, cause);
	}
}
