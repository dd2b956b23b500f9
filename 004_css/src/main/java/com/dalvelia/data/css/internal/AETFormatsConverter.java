/*
 * Converts raw analytics result objects into marker JSON, gathered in one shared object under
 * "seizures-detections" and "sleepstages". Seizure markers give one entry each, and sleep-stage
 * results give one entry per stage. Begin and End are milliseconds counted from the acquisition
 * start. Marker ids come from counters kept per instance, so one converter should serve a single
 * acquisition so that ids stay unique.
 */
package com.dalvelia.data.css.internal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts analytics results into the unified marker object model.
 */
public class AETFormatsConverter {
	/**
	 * Shared by all instances; SimpleDateFormat is not thread-safe, so every parse happens inside
	 * synchronized(df).
	 */
	protected static final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	
	protected String insUid;
	protected Date acqDate;
	protected long acqMilli;

	/**
	 * Start at 0 and go up by one per marker produced, so ids run 0, 1, 2 for each kind.
	 */
	protected int markerIdSeizure, markerIdPattern, markerIdSleep;
	
	/**
	 * Maps the seizure type names in the results to numeric Type codes; a name not in the map
	 * makes get return null.
	 */
	protected static Map<String, Integer> seizureType = new HashMap<String, Integer>();
	
	static {
		seizureType.put("Seizure-rhythmic", 0);
		seizureType.put("", 1);
		seizureType.put("Seizure-tachycardia", 2);
		seizureType.put("Seizure-tonic", 3);
		seizureType.put("", 4);
		seizureType.put("", 5);
		seizureType.put("", 6);
		seizureType.put("", 7);
		seizureType.put("", 8);
	}
	
	public AETFormatsConverter(final String insUid, final Date acqDate) {
		this.insUid = insUid;
		this.acqDate = acqDate;
		// acqDate must be non-null, or this throws a NullPointerException.
		this.acqMilli = acqDate.getTime();
	}


	/**
	 * Result types other than "seizuremarker" and "sleepstages" are ignored without error.
	 */
	public void append(final JSONObject results, final JSONObject marker) 
	throws Exception {
		String type = marker.getString("type");
		if ("seizuremarker".equals(type))
			append(results, "seizures-detections", convSeizure(marker));
		else if ("sleepstages".equals(type))
			append(results, "sleepstages", convSleep(marker));
	}
	
	protected void append(final JSONObject results, final String type, final JSONObject marker) {
		// The array is created on first use, so a key only exists once at least one marker of that
		// kind has been appended.
		JSONArray markers = results.optJSONArray(type);
		if (markers==null)
			results.put(type, markers = new JSONArray());
		markers.put(marker);
	}
	
	protected void append(final JSONObject results, final String type, final List<JSONObject> marker) {
		JSONArray markers = results.optJSONArray(type);
		if (markers==null)
			results.put(type, markers = new JSONArray());
		for (int i=0; i<marker.size(); ++i)
			markers.put(marker.get(i));
	}
	
	protected JSONObject convSeizure(final JSONObject m) 
	throws Exception {
		synchronized (df) {
			JSONObject c = new JSONObject();
			Date beg = df.parse(m.getString("begin"));
			Date end = df.parse(m.getString("end"));
			
			// JSONObject.get throws if "seizuretype" is absent.
			c.put("Type", seizureType.get(m.get("seizuretype")));
			c.put("MarkerID", markerIdSeizure++);
			// Offset from the acquisition start; a begin 2500 ms after the acquisition gives 2500,
			// and a begin before the acquisition gives a negative value.
			c.put("Begin", beg.getTime()-acqMilli);
			c.put("End", end.getTime()-acqMilli);
			c.put("Comment", "");
			c.put("r", insUid);  //NON-NLS
			
			return c;
		}
	}
	
	protected List<JSONObject> convSleep(final JSONObject m) 
	throws Exception {
		synchronized (df) {
			List<JSONObject> cs = new ArrayList<JSONObject>();
			// Each stage object becomes its own marker, with the stage value copied unchanged as
			// Type.
			JSONArray stages = m.getJSONArray("stages");
			for (int s=0; s<stages.length(); ++s) {
				JSONObject stage = stages.getJSONObject(s);
				
				JSONObject c = new JSONObject();
				Date beg = df.parse(stage.getString("begin"));
				Date end = df.parse(stage.getString("end"));
				
				c.put("Type", stage.get("stage"));
				c.put("MarkerID", markerIdSleep++);
				c.put("Begin", beg.getTime()-acqMilli);
				c.put("End", end.getTime()-acqMilli);
				c.put("r", insUid);
				
				cs.add(c);
			}
			return cs;
		}
	}
}
