/*
 * Progress reporter exposing a fraction and message, with observer registration and activation.
 */
package com.dalvelia.common.progress;

import com.dalvelia.event.IEventHandler;

public interface IProgressInfo {

	public void registerObserver(IEventHandler h);

	public void activate();

	public void deactivate();

	public double getFraction();

	public String getMessage();

}
