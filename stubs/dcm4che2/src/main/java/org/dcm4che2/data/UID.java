/* Replacement for the dcm4che2 DICOM toolkit, which no registry here serves: written from the project's callers. */
package org.dcm4che2.data;

public class UID {
    public static final String ImplicitVRLittleEndian = "1.2.840.10008.1.2";
}
