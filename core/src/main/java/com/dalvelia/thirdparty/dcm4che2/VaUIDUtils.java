package com.dalvelia.thirdparty.dcm4che2;

import org.dcm4che2.util.UIDUtils;

/**
 * Passes UID creation through to dcm4che2's UIDUtils.
 */
public class VaUIDUtils {

	/** A new unique UID. */
	public static String createUID() {
		return UIDUtils.createUID();
	}
}
