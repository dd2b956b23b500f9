/* Replacement for the dcm4che2 DICOM toolkit, which no registry here serves: written from the project's callers. */
package org.dcm4che2.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

public class BasicDicomObject implements DicomObject {

    protected final TreeMap<Integer, DicomElement> elements = new TreeMap<Integer, DicomElement>(new Comparator<Integer>() {
        @Override
        public int compare(Integer a, Integer b) {
            return Integer.compareUnsigned(a, b);
        }
    });

    @Override
    public DicomElement get(int tag) { return elements.get(tag); }

    @Override
    public boolean contains(int tag) { return elements.containsKey(tag); }

    @Override
    public boolean containsValue(int tag) {
        DicomElement e = get(tag);
        return e != null && !e.isEmpty();
    }

    @Override
    public String getString(int tag) {
        DicomElement e = get(tag);
        String[] ss = e == null ? null : e.getStrings();
        return ss == null || ss.length == 0 ? null : ss[0];
    }

    @Override
    public int getInt(int tag) {
        double[] ds = getDoubles(tag);
        return ds == null || ds.length == 0 ? 0 : (int) (long) ds[0];
    }

    @Override
    public double getDouble(int tag) { return getDouble(tag, 0); }

    @Override
    public double getDouble(int tag, double def) {
        double[] ds = getDoubles(tag);
        return ds == null || ds.length == 0 ? def : ds[0];
    }

    @Override
    public double[] getDoubles(int tag) {
        DicomElement e = get(tag);
        return e == null || e.hasItems() ? null : e.getDoubles();
    }

    @Override
    public Date getDate(int tag) {
        String s = getString(tag);
        if (s == null || s.isEmpty()) return null;
        String v = s.split("[+-]")[0].replace(":", "");
        int dot = v.indexOf('.');
        String whole = dot < 0 ? v : v.substring(0, dot);
        VR vr = get(tag).vr();
        String pattern = vr == VR.TM || (vr == VR.UN && whole.length() <= 6) ? "HHmmss" : "yyyyMMddHHmmss";
        try {
            long millis = new SimpleDateFormat(pattern.substring(0, whole.length())).parse(whole).getTime();
            return new Date(millis + (dot < 0 ? 0 : (long) (Double.parseDouble("0" + v.substring(dot)) * 1000)));
        } catch (ParseException | RuntimeException x) {
            return null;
        }
    }

    @Override
    public byte[] getBytes(int tag) {
        DicomElement e = get(tag);
        return e == null ? null : e.getBytes();
    }

    @Override
    public DicomElement putString(int tag, VR vr, String value) {
        return putStrings(tag, vr, value == null ? new String[0] : new String[] { value });
    }

    @Override
    public DicomElement putStrings(int tag, VR vr, String[] values) {
        return putBytes(tag, vr, DicomElement.encode(vr, values));
    }

    @Override
    public DicomElement putInt(int tag, VR vr, int value) {
        return putString(tag, vr, Integer.toString(value));
    }

    @Override
    public DicomElement putDate(int tag, VR vr, Date value) {
        String pattern = vr == VR.DA ? "yyyyMMdd" : vr == VR.TM ? "HHmmss.SSS" : "yyyyMMddHHmmss.SSS";
        return putString(tag, vr, value == null ? null : new SimpleDateFormat(pattern).format(value));
    }

    @Override
    public DicomElement putBytes(int tag, VR vr, byte[] value) {
        DicomElement e = new DicomElement(tag, vr, value);
        elements.put(tag, e);
        return e;
    }

    @Override
    public DicomElement putSequence(int tag) {
        return putBytes(tag, VR.SQ, null);
    }

    @Override
    public DicomElement putNestedDicomObject(int tag, DicomObject item) {
        DicomElement sq = putSequence(tag);
        sq.addDicomObject(item);
        return sq;
    }

    @Override
    public Iterator<DicomElement> iterator() { return elements.values().iterator(); }
}
