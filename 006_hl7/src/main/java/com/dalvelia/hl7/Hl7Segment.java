package com.dalvelia.hl7;

import com.dalvelia.utils.IntHashtable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Hl7Segment {
    public static final String Skip = "__SKIP__";
    
    protected String id;
    protected IntHashtable<String> vals = new IntHashtable<String>();
    /**
     * Highest index ever given a non-null value; compose writes fields only up to it, so unset
     * trailing fields produce no separators.
     */
    protected int maxIdx = 0;
    public Hl7Segment(String id) { this.id = id; }
    
    public void put(int idx, String val) {
        if(val==null)
            return;
        vals.put(idx, val);
        if(idx>maxIdx)
            maxIdx = idx;
    }

    /**
     * SimpleDateFormat is not thread-safe, so each use locks the formatter instance.
     */
    protected SimpleDateFormat formatTS = new SimpleDateFormat("yyyyMMddHHmmss");
    public void putTS(int idx, Date time) {
        String val = null;
        synchronized(formatTS) {
            val = formatTS.format(time);
        }
        put(idx, val);
    }

    protected SimpleDateFormat formatDA = new SimpleDateFormat("yyyyMMdd");
    public void putDA(int idx, Date time) {
        String val = null;
        synchronized(formatDA) {
            val = formatDA.format(time);
        }
        put(idx, val);
    }
    
    protected SimpleDateFormat formatTM = new SimpleDateFormat("HHmmss");
    /**
     * The date part uses the yyyyMMdd formatter; a non-null time appends six HHmmss digits, giving
     * fourteen digits, otherwise eight.
     */
    public void putDT(final int idx, final Date date, final Date time) {
        String val = null;
        synchronized(formatDA) {
            val = formatDA.format(date);
        }
        if(time!=null) {
            synchronized(formatTM) {
                val = val+formatTM.format(time); 
            }
        }
        put(idx, val);
    }
    public void compose(StringBuilder buf) {
        buf.append(id);
        buf.append('|');
        // Index 0 is never written, because the '|' after the id opens field 1; in MSH, field 1 is
        // Skip, so the output begins MSH|^~\&| and an index with no stored value is written as an
        // empty field.
        for(int i=1; i<maxIdx+1; i++) {
            String val = vals.get(i);
            // a skipped field is written neither as a value nor as a separator
            if(val==Skip)
                continue;
            if(val!=null)
                buf.append(val);
            if(i<maxIdx)
                buf.append('|');
        }    
    }
}
