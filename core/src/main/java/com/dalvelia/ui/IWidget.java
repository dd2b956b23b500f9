package com.dalvelia.ui;

/**
 * A part of the user interface, between start and finish.
 */
public interface IWidget {

	/**
	 * Paired with finish, which ends what start began.
	 */
	void start();

	void finish();
}
