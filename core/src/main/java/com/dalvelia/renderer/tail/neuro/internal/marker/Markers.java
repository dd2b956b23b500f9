package com.dalvelia.renderer.tail.neuro.internal.marker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The markers of an EEG: seizure detections and sleep stages, with their times in milliseconds from
 * the start of the acquisition.
 */
public class Markers {

	/** one marker; kind is the code of its finding kind */
	public static class Marker {
		public final String kind, type, ref;
		public final long begin, end;

		public Marker(String kind, JSONObject m) {
			this.kind = kind;
			// Type may be any JSON value and is kept as its text; "" when absent.
			this.type = m.has("Type") ? m.get("Type").toString() : "";
			// null when "r" is absent, which MarkerSRUtils reads as the first EEG instance.
			this.ref = m.optString("r", null);
			// Begin and End are required; a missing or non-numeric one throws JSONException.
			this.begin = m.getLong("Begin");
			this.end = m.getLong("End");
		}
	}

	public static final String Seizures = "100010", SleepStages = "100011";

	protected final List<Marker> markers = new ArrayList<Marker>();

	/** Reads the converter's "seizures-detections" and "sleepstages" arrays. */
	public void appendResults(JSONObject results) {
		append(results.optJSONArray("seizures-detections"), Seizures);
		append(results.optJSONArray("sleepstages"), SleepStages);
	}

	protected void append(JSONArray array, String kind) {
		// A missing array adds nothing; repeated calls accumulate markers.
		for (int i = 0; array != null && i < array.length(); i++) {
			markers.add(new Marker(kind, array.getJSONObject(i)));
		}
	}

	/**
	 * The live list, so changes by callers reach this object.
	 */
	public List<Marker> getMarkers() {
		return markers;
	}
}
