/* Replacement for the dcm4che2 DICOM toolkit, which no registry here serves: written from the project's callers. */
package org.dcm4che2.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One attribute: its tag, its VR and either the raw little endian value or, for a sequence, its
 * items.
 */
public class DicomElement {
    /**
     * dcm4che2 declares DicomElement as an interface with separate element and sequence
     * implementations; this stub uses one class for both plain values and sequence items.
     */
    protected final int tag;
    protected final VR vr;
    protected final byte[] value;
    protected final List<DicomObject> items;

    public DicomElement(int tag, VR vr, byte[] value) {
        this.tag = tag;
        this.vr = vr;
        this.value = value != null ? value : new byte[0];
        this.items = vr == VR.SQ ? new ArrayList<DicomObject>() : null;
    }

    public int tag() { return tag; }
    public VR vr() { return vr; }
    public byte[] getBytes() { return value; }
    public boolean hasItems() { return items != null; }
    public int countItems() { return items == null ? 0 : items.size(); }

    public boolean isEmpty() {
        return items != null ? items.isEmpty() : value.length == 0;
    }

    public DicomObject getDicomObject() { return getDicomObject(0); }

    public DicomObject getDicomObject(int index) {
        return items == null || index >= items.size() ? null : items.get(index);
    }

    public DicomObject addDicomObject(DicomObject item) {
        items.add(item);
        return item;
    }

    public DicomObject addDicomObject(int index, DicomObject item) {
        items.add(index, item);
        return item;
    }

    /** All values as text: numbers of a binary VR printed, text split at backslashes and trimmed. */
    public String[] getStrings() {
        if (items != null || value.length == 0) return new String[0];
        if (vr.size > 0) {
            double[] ds = getDoubles();
            String[] ss = new String[ds.length];
            for (int i = 0; i < ds.length; i++) {
                ss[i] = ds[i] == (long) ds[i] && vr != VR.FL && vr != VR.FD && vr != VR.OF && vr != VR.OD
                        ? Long.toString((long) ds[i]) : Double.toString(ds[i]);
            }
            return ss;
        }
        // Text is decoded without regard to the data set's Specific Character Set, which dcm4che2
        // applies.
        String s = decode(value);
        String[] ss = vr.isSingleText() ? new String[] { s } : s.split("\\\\", -1);
        for (int i = 0; i < ss.length; i++) {
            ss[i] = vr.isSingleText() ? ss[i].replaceAll("[ \\x00]+$", "") : ss[i].replaceAll("^ +|[ \\x00]+$", "");
        }
        return ss;
    }

    /** All values as numbers; text values are parsed. */
    public double[] getDoubles() {
        if (vr.size == 0) {
            String[] ss = getStrings();
            double[] ds = new double[ss.length];
            for (int i = 0; i < ss.length; i++) ds[i] = Double.parseDouble(ss[i]);
            return ds;
        }
        ByteBuffer bb = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        double[] ds = new double[value.length / vr.size];
        for (int i = 0; i < ds.length; i++) {
            switch (vr) {
            case US: case OW: ds[i] = bb.getShort() & 0xffff; break;
            case SS: ds[i] = bb.getShort(); break;
            case UL: case OL: ds[i] = bb.getInt() & 0xffffffffL; break;
            case SL: ds[i] = bb.getInt(); break;
            case AT: ds[i] = ((bb.getShort() & 0xffff) << 16) | (bb.getShort() & 0xffff); break;
            case FL: case OF: ds[i] = bb.getFloat(); break;
            case FD: case OD: ds[i] = bb.getDouble(); break;
            case OB: ds[i] = bb.get() & 0xff; break;
            default: ds[i] = bb.getLong();
            }
        }
        return ds;
    }

    /** Encodes values given as text into the bytes of the VR. */
    public static byte[] encode(VR vr, String[] values) {
        if (vr.size == 0) return String.join("\\", values).getBytes(StandardCharsets.UTF_8);
        ByteBuffer bb = ByteBuffer.allocate(values.length * vr.size).order(ByteOrder.LITTLE_ENDIAN);
        for (String v : values) {
            double d = Double.parseDouble(v.trim());
            switch (vr) {
            case US: case SS: case OW: bb.putShort((short) d); break;
            case UL: case SL: case OL: bb.putInt((int) (long) d); break;
            case AT: bb.putShort((short) ((long) d >> 16)).putShort((short) d); break;
            case FL: case OF: bb.putFloat((float) d); break;
            case FD: case OD: bb.putDouble(d); break;
            case OB: bb.put((byte) d); break;
            default: bb.putLong((long) d);
            }
        }
        return bb.array();
    }

    /** UTF-8 where the bytes are valid UTF-8, else ISO 8859-1. */
    protected static String decode(byte[] b) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
        } catch (CharacterCodingException e) {
            return new String(b, StandardCharsets.ISO_8859_1);
        }
    }
}
