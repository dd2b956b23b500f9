package com.dalvelia.dicom.util;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

/**
 * The parts of a hanging protocol.
 */
public class HPUtils {

	/** The item of the Image Sets Sequence whose (time based) Image Set Number is n; null when none. */
	public static DicomObject getImageSet(DicomObject hp, int n) {
		DicomElement sets = hp.get(Tag.ImageSetsSequence);
		// A missing sequence gives null rather than failing.
		for (int i = 0; sets != null && i < sets.countItems(); i++) {
			DicomObject set = sets.getDicomObject(i);
			// The number may sit on the item itself or on any of its time based items; either way
			// the outer item is answered, and the first such item wins.
			if (set.contains(Tag.ImageSetNumber) && set.getInt(Tag.ImageSetNumber) == n) return set;
			DicomElement timeBased = set.get(Tag.TimeBasedImageSetsSequence);
			for (int j = 0; timeBased != null && j < timeBased.countItems(); j++) {
				if (timeBased.getDicomObject(j).getInt(Tag.ImageSetNumber) == n) return set;
			}
		}
		return null;
	}

	/** The item of the Display Sets Sequence whose Display Set Number is n; null when none. */
	public static DicomObject getDisplaySet(DicomObject hp, int n) {
		DicomElement sets = hp.get(Tag.DisplaySetsSequence);
		for (int i = 0; sets != null && i < sets.countItems(); i++) {
			// The first item with the number wins; later items with the same number are never
			// reached.
			if (sets.getDicomObject(i).getInt(Tag.DisplaySetNumber) == n) return sets.getDicomObject(i);
		}
		return null;
	}
}
