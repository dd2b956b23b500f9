/*
 * A plain stand-in for the hanging-protocol engine, which the program does not hold: it lists the
 * channel's studies with the names of the stored hanging protocols that fit each one.
 */
package com.dalvelia.hp;

import com.dalvelia.dicom.IRoot;
import com.dalvelia.dicom.ISeries;
import com.dalvelia.dicom.IStudy;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.json.JSONArray;
import org.json.JSONObject;

public class HPAccess {

	/**
	 * Resolved at class load; every user of the same name gets the same id.
	 */
	protected static final int eventAccessDataRoot = EventManager.getEventId("accessDataRoot");

	protected IRoot root;

	/** Takes the channel's data root. */
	public void initialize(EventManager man, String chan) {
		IEvent e = man.createEvent(eventAccessDataRoot);
		e.setDestination(null, "ch." + chan + ".data.handler");
		// The root is whatever a handler put under "root"; null when no handler answered.
		root = (IRoot) e.sendSync().get("root");
	}

	/**
	 * The root's studies (only the one of sty, when given), each with the names of the stored
	 * protocols that fit it, and with its series (only the one of ser, when given) when renderLeaves.
	 * A protocol fits when a modality of its definition sequence is among the study's series and its
	 * user group is empty or one of the comma-separated userGroups.
	 */
	public JSONObject getAvailableHPs(EventManager man, String chan, String sty, String ser, String userGroups, boolean preview, boolean renderLeaves) {
		JSONArray studies = new JSONArray();
		for (IStudy study : root.getStudies()) {
			DicomObject sd = study.getDicomObject();
			// A null sty or ser applies no filter.
			if (sty != null && !sty.equals(sd.getString(Tag.StudyInstanceUID))) continue;
			Set<String> modalities = new HashSet<String>();
			JSONArray series = new JSONArray();
			for (ISeries se : study.getAllSeries()) {
				DicomObject d = se.getDicomObject();
				if (ser != null && !ser.equals(d.getString(Tag.SeriesInstanceUID))) continue;
				// Only series that pass the ser filter add modalities, so with ser given only that
				// series decides the fit.
				modalities.add(d.getString(Tag.Modality));
				int count = 0;
				// The loop's update step advances the iterator, so this just counts the instances.
				for (Iterator<?> itr = se.getInstances(); itr.hasNext(); itr.next()) count++;
				series.put(new JSONObject().put("uid", d.getString(Tag.SeriesInstanceUID)).put("modality", d.getString(Tag.Modality))
						.put("desc", d.getString(Tag.SeriesDescription)).put("instances", count));
			}
			JSONArray hps = new JSONArray();
			for (DicomObject hp : HangingProtocolHandler.stored) {
				// userGroups must not be null; "a, b" yields "a" and " b", since blanks around
				// commas are kept.
				if (fits(hp, modalities, Arrays.asList(userGroups.split(",")))) hps.put(hp.getString(Tag.HangingProtocolName));
			}
			JSONObject s = new JSONObject().put("uid", sd.getString(Tag.StudyInstanceUID)).put("patient", sd.getString(Tag.PatientName))
					.put("desc", sd.getString(Tag.StudyDescription)).put("date", sd.getString(Tag.StudyDate)).put("hps", hps);
			// The series are gathered even when not rendered, because the same loop collects the
			// modalities used for fitting.
			if (renderLeaves) s.put("series", series);
			studies.put(s);
		}
		return new JSONObject().put("studies", studies);
	}

	protected static boolean fits(DicomObject hp, Set<String> modalities, List<String> userGroups) {
		String group = hp.getString(Tag.HangingProtocolUserGroupName);
		// A protocol without a user group fits every caller; one with a group needs an exact
		// match.
		if (group != null && !userGroups.contains(group)) return false;
		DicomElement defs = hp.get(Tag.HangingProtocolDefinitionSequence);
		for (int i = 0; defs != null && i < defs.countItems(); i++) {
			// The first matching definition item decides; a protocol without definitions never
			// fits.
			if (modalities.contains(defs.getDicomObject(i).getString(Tag.Modality))) return true;
		}
		return false;
	}

	/** Lets the root go. */
	public void cleanup(EventManager man) {
		// getAvailableHPs needs initialize again after this.
		root = null;
	}
}
