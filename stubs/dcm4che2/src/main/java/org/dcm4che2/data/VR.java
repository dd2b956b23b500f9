/* Replacement for the dcm4che2 DICOM toolkit, which no registry here serves: written from the project's callers. */
package org.dcm4che2.data;

/**
 * DICOM value representations. Binary ones are stored little endian; the others hold text.
 */
public enum VR {
    AE, AS, AT(4), CS, DA, DS, DT, FD(8), FL(4), IS, LO, LT, OB(1), OD(8), OF(4), OL(4), OV(8), OW(2),
    PN, SH, SL(4), SQ, SS(2), ST, SV(8), TM, UC, UI, UL(4), UN, UR, US(2), UT, UV(8);

    /** bytes per value of a binary VR, 0 for text and sequences */
    public final int size;

    VR() { this(0); }
    VR(int size) { this.size = size; }

    /** whether an explicit VR header of this VR carries a 4-byte length */
    public boolean hasLongLength() {
        return this == OB || this == OD || this == OF || this == OL || this == OV || this == OW || this == SQ
            || this == SV || this == UC || this == UN || this == UR || this == UT || this == UV;
    }

    /** text VRs whose single value may hold backslashes and leading spaces */
    public boolean isSingleText() {
        return this == LT || this == ST || this == UT || this == UR;
    }
}
