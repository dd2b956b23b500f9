package com.dalvelia.renderer.vol;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.event.EventManager;

import java.util.List;

/**
 * The pixel data of an image set's instances as one volume. Fetching it announces
 * createBrickedVolume, successBrick for each brick, then successVolume or failedVolume (persistent)
 * on its event path.
 */
public interface IVolume extends IInstance {

	/** the mapping of stored values */
	interface IValueTrafo {
		/** the range of the stored values */
		int getOptimizedValueRange();
	}

	/**
	 * Progress arrives as events on the event path, not as a return value.
	 */
	void fetchVolume(EventManager man);

	String getEventPath();

	/**
	 * The bricks and their availability while a fetch is running.
	 */
	IBrickIterator getBrickIterator();

	/**
	 * Gives the stored-value range that TF.setScope spans.
	 */
	IValueTrafo getValueTrafo();

	List<IInstance> getInstances();
}
