package com.dalvelia.ui;

import org.dcm4che2.data.DicomObject;

/**
 * A label an image adds to a view, as the hanging protocol sees it.
 */
public interface IAddon {

	/**
	 * The label text for the image dcm under the hanging protocol hp.
	 */
	String buildAddon(DicomObject dcm, DicomObject hp);
}
