/*
 * Collects segments in insertion order and composes them into one message string, writing each
 * segment's fields and then a carriage return after every segment, including the last.
 */
package com.dalvelia.hl7;

import java.util.ArrayList;
import java.util.List;

public class Hl7Message {
    protected List<Hl7Segment> segments = new ArrayList<Hl7Segment>();
    public void add(Hl7Segment segment) {
        segments.add(segment);
    }
    public String compose() {
        StringBuilder buf = new StringBuilder();
        for(int i=0; i<segments.size(); i++) {
            segments.get(i).compose(buf);
            buf.append('\r');
        }
        return buf.toString();
    }
}
