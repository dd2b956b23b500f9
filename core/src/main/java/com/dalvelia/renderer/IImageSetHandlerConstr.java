package com.dalvelia.renderer;

import com.dalvelia.dicom.FilteredImageSet;
import com.dalvelia.renderer.trafo.TrafoStack;

/**
 * Makes the image set handlers of views; every registered one is asked.
 */
public interface IImageSetHandlerConstr {

	/**
	 * The extension point the constructors register under; EmptyRenderer builds each one from its
	 * "class" attribute.
	 */
	String ExtPt = "com.dalvelia.renderer.ImageSetHandler";

	/** The handler of the image set for the view, null when this one does not handle it. */
	IImageSetHandler createHandler(FilteredImageSet imgSet, TrafoStack trafo, IRenderer view, String preset);

	/** A handler showing the message, null when this one cannot. */
	IImageSetHandler createHandler(String msg, IRenderer view, Object[] infoCol);
}
