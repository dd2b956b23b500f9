/* Replacement for the dcm4che2 DICOM toolkit, which no registry here serves: written from the project's callers. */
package org.dcm4che2.io;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.UID;
import org.dcm4che2.data.VR;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a DICOM Part 10 file (preamble, meta group, data set) or a bare data set, in explicit or
 * implicit VR little endian, with nested sequences of defined and undefined length and native pixel
 * data.
 */
public class DicomInputStream extends FilterInputStream {

    protected static final int ItemDelim = 0xFFFEE00D, SeqDelim = 0xFFFEE0DD;
    protected static final long Undefined = 0xFFFFFFFFL;

    /** VRs of the tags with a binary value or a sequence, for implicit VR data sets */
    protected static final Map<Integer, VR> implicitVRs = new HashMap<Integer, VR>();
    static {
        String d = "00081115SQ 00081199SQ 00089092SQ 00189104FD 00189105FD 00189106FD 00189126SQ 00280010US 00280011US 00280100US 00280103US 00289001UL 00289002UL 00400008SQ 00400100SQ 004008EASQ 0040A043SQ 0040A168SQ 0040A300SQ 0040A375SQ 0040A730SQ 00420011OB 00540010US 00540020US 00540030US 00540050US 00540060US 00540062SQ 00540063SQ 00540070US 00540080US 00540090US 00540100US 0072000CSQ 00720020SQ 00720022SQ 00720026AT 00720030SQ 00720032US 00720200SQ 00720202US 56000020OF 7FE00010OW";
        for (int i = 0; i + 10 <= d.length(); i += 11) {
            implicitVRs.put((int) Long.parseLong(d.substring(i, i + 8), 16), VR.valueOf(d.substring(i + 8, i + 10)));
        }
    }

    protected long pos;
    protected boolean explicit = true;

    public DicomInputStream(InputStream in) {
        super(in instanceof BufferedInputStream ? in : new BufferedInputStream(in));
    }

    public DicomInputStream(File f) throws IOException {
        this(new FileInputStream(f));
    }

    public DicomObject readDicomObject() throws IOException {
        DicomObject dcm = new BasicDicomObject();
        in.mark(140);
        byte[] pre = new byte[132];
        int n = in.readNBytes(pre, 0, 132);
        if (n == 132 && pre[128] == 'D' && pre[129] == 'I' && pre[130] == 'C' && pre[131] == 'M') {
            pos = 132;
            readDataset(dcm, pos + 12);
            readDataset(dcm, pos + dcm.getInt(0x00020000));
            // Any transfer syntax other than implicit VR little endian, big endian and deflated
            // included, is read here as explicit VR little endian, whereas dcm4che2 decodes those.
            explicit = !UID.ImplicitVRLittleEndian.equals(dcm.getString(0x00020010));
        } else {
            in.reset();
            in.mark(8);
            byte[] head = in.readNBytes(6);
            in.reset();
            explicit = head.length == 6 && Character.isUpperCase(head[4]) && Character.isUpperCase(head[5]);
        }
        readDataset(dcm, Long.MAX_VALUE);
        return dcm;
    }

    /** Reads attributes up to the end position, or up to an item delimiter when end is -1. */
    protected void readDataset(DicomObject dcm, long end) throws IOException {
        while (end < 0 || pos < end) {
            if (end == Long.MAX_VALUE) {
                in.mark(1);
                if (in.read() < 0) return;
                in.reset();
            }
            int tag = (readUShort() << 16) | readUShort();
            if ((tag >>> 16) == 0xFFFE) {
                readUInt();
                if (tag == ItemDelim) return;
                continue;
            }
            VR vr;
            long len;
            if (explicit) {
                vr = VR.valueOf(new String(readBytes(2), "US-ASCII"));
                if (vr.hasLongLength()) {
                    readUShort();
                    len = readUInt();
                } else {
                    len = readUShort();
                }
            } else {
                // Tags outside this short table get UN here, whereas dcm4che2 looks implicit VRs
                // up in its full dictionary.
                vr = implicitVRs.getOrDefault(tag, VR.UN);
                len = readUInt();
            }
            if (vr == VR.SQ || len == Undefined) {
                readItems(dcm.putSequence(tag), len);
            } else {
                dcm.putBytes(tag, vr, readBytes((int) len));
            }
        }
    }

    protected void readItems(DicomElement sq, long len) throws IOException {
        long end = len == Undefined ? -1 : pos + len;
        while (end < 0 || pos < end) {
            int tag = (readUShort() << 16) | readUShort();
            long itemLen = readUInt();
            if (tag == SeqDelim) return;
            DicomObject item = new BasicDicomObject();
            readDataset(item, itemLen == Undefined ? -1 : pos + itemLen);
            sq.addDicomObject(item);
        }
    }

    protected byte[] readBytes(int n) throws IOException {
        byte[] b = in.readNBytes(n);
        if (b.length < n) throw new EOFException();
        pos += n;
        return b;
    }

    protected int readUShort() throws IOException {
        byte[] b = readBytes(2);
        return (b[0] & 0xff) | (b[1] & 0xff) << 8;
    }

    protected long readUInt() throws IOException {
        return readUShort() | (long) readUShort() << 16;
    }
}
