/* Replacement for the dcm4che2 DICOM toolkit, which no registry here serves: written from the project's callers. */
package org.dcm4che2.data;

import java.util.Date;
import java.util.Iterator;

/**
 * A DICOM data set: attributes by tag, in tag order. Getters answer the first value, or null (0 for
 * numbers) when the attribute is absent or empty.
 */
public interface DicomObject extends Iterable<DicomElement> {

    DicomElement get(int tag);

    boolean contains(int tag);

    boolean containsValue(int tag);

    String getString(int tag);

    int getInt(int tag);

    double getDouble(int tag);

    double getDouble(int tag, double def);

    double[] getDoubles(int tag);

    /** DA, TM and DT values; a time alone falls on 1 January 1970. */
    Date getDate(int tag);

    byte[] getBytes(int tag);

    DicomElement putString(int tag, VR vr, String value);

    DicomElement putStrings(int tag, VR vr, String[] values);

    DicomElement putInt(int tag, VR vr, int value);

    DicomElement putDate(int tag, VR vr, Date value);

    DicomElement putBytes(int tag, VR vr, byte[] value);

    /** An empty sequence, replacing the attribute. */
    DicomElement putSequence(int tag);

    DicomElement putNestedDicomObject(int tag, DicomObject item);

    @Override
    Iterator<DicomElement> iterator();
}
