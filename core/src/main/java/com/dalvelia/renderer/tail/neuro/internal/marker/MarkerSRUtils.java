/*
 * Builds a Comprehensive SR from EEG markers. It copies the acquisition's patient and study
 * attributes, gives the report fresh SOP instance and series UIDs, and sets the concept as the
 * root container's name. Under that root it appends a description text item, a findings container
 * holding one container per marker kind with one item group per marker, and a summary listing each
 * kind found. Every item is made through item, so children show up in the order they were
 * appended.
 */
package com.dalvelia.renderer.tail.neuro.internal.marker;

import com.dalvelia.dicom.IEegInstance;
import com.dalvelia.sr.builder.meaning.Coding;
import com.dalvelia.sr.builder.meaning.MeaningFactory;
import com.dalvelia.thirdparty.dcm4che2.VaUIDUtils;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;

/**
 * Turns markers into a Comprehensive SR on the acquisition's patient and study.
 */
public class MarkerSRUtils {

	public static final String ComprehensiveSR = "1.2.840.10008.5.1.4.1.1.88.33";

	/**
	 * Copied byte-for-byte with their VR so the report shares the acquisition's patient and study.
	 * The report itself is a new series.
	 */
	protected static final int[] copied = { Tag.SpecificCharacterSet, Tag.PatientName, Tag.PatientID, Tag.PatientBirthDate,
			Tag.PatientSex, Tag.StudyInstanceUID, Tag.StudyDate, Tag.StudyTime, Tag.StudyDescription, Tag.AccessionNumber };

	/**
	 * The report: the concept as title and the text as description; a CAD Processing and Findings
	 * Summary with one finding container per marker kind holding one item group per marker (type,
	 * begin, end and its EEG instance); a Summary of Detections whose Successful Detections list
	 * each kind found.
	 */
	public static DicomObject convert(DicomObject acq, Coding concept, String text, List<IEegInstance> eegSeries, Markers markers) {
		MeaningFactory mf = MeaningFactory.getInstance();
		DicomObject sr = new BasicDicomObject();
		for (int tag : copied) {
			// Tags the acquisition lacks are simply left out.
			if (acq.contains(tag)) sr.putBytes(tag, acq.get(tag).vr(), acq.getBytes(tag));
		}
		// A single timestamp is used so content date and time refer to the same moment.
		Date now = new Date();
		sr.putString(Tag.SOPClassUID, VR.UI, ComprehensiveSR);
		// New UIDs on every call, so converting the same markers twice gives two distinct
		// instances in two series.
		sr.putString(Tag.SOPInstanceUID, VR.UI, VaUIDUtils.createUID());
		sr.putString(Tag.SeriesInstanceUID, VR.UI, VaUIDUtils.createUID());
		sr.putString(Tag.Modality, VR.CS, "SR");
		sr.putString(Tag.SeriesDescription, VR.LO, concept.getMeaning());
		sr.putString(Tag.InstanceNumber, VR.IS, "1");
		sr.putDate(Tag.ContentDate, VR.DA, now);
		sr.putDate(Tag.ContentTime, VR.TM, now);
		sr.putString(Tag.ValueType, VR.CS, "CONTAINER");
		sr.putString(Tag.ContinuityOfContent, VR.CS, "SEPARATE");
		concept.putInto(sr, Tag.ConceptNameCodeSequence);

		item(sr, "TEXT", mf.getCoding("VA^100002")).putString(Tag.TextValue, VR.UT, text);
		DicomObject findings = item(sr, "CONTAINER", mf.getCoding("DCM^111017"));
		// Insertion order is kept and duplicates dropped: markers of kinds 100010, 100011, 100010
		// give kinds [100010, 100011], so the seizure container comes first and holds both seizure
		// markers.
		Set<String> kinds = new LinkedHashSet<String>();
		for (Markers.Marker m : markers.getMarkers()) {
			kinds.add(m.kind);
		}
		for (String kind : kinds) {
			DicomObject finding = item(findings, "CONTAINER", mf.getCoding("VA^" + kind));
			// Every marker is scanned once for each kind, so a marker lands only in its own kind's
			// container.
			for (Markers.Marker m : markers.getMarkers()) {
				if (!m.kind.equals(kind)) continue;
				DicomObject group = item(finding, "CONTAINER", mf.getCoding("VA^100020"));
				item(group, "TEXT", mf.getCoding("VA^100021")).putString(Tag.TextValue, VR.UT, m.type);
				num(item(group, "NUM", mf.getCoding("VA^100022")), m.begin);
				num(item(group, "NUM", mf.getCoding("VA^100023")), m.end);
				// A marker whose reference is null or matches no instance points at the first EEG
				// instance.
				reference(item(group, "COMPOSITE", mf.getCoding("VA^100024")), eeg(eegSeries, m.ref));
			}
		}
		// A Successful Detections container nested inside a Summary of Detections container, both
		// appended to the root after the findings.
		DicomObject successful = item(item(sr, "CONTAINER", mf.getCoding("DCM^111064")), "CONTAINER", mf.getCoding("DCM^111063"));
		for (String kind : kinds) {
			// One CODE item per kind, whose value is the kind's own coding.
			mf.getCoding("VA^" + kind).putInto(item(successful, "CODE", mf.getCoding("VA^100030")), Tag.ConceptCodeSequence);
		}
		return sr;
	}

	/** A new content item appended to the parent's content sequence. */
	protected static DicomObject item(DicomObject parent, String valueType, Coding concept) {
		// Each item is tied to its parent with CONTAINS. Only containers get a continuity value,
		// and the parent's content sequence is created the first time it is needed.
		DicomObject item = new BasicDicomObject();
		item.putString(Tag.RelationshipType, VR.CS, "CONTAINS");
		item.putString(Tag.ValueType, VR.CS, valueType);
		concept.putInto(item, Tag.ConceptNameCodeSequence);
		if ("CONTAINER".equals(valueType)) item.putString(Tag.ContinuityOfContent, VR.CS, "SEPARATE");
		if (!parent.contains(Tag.ContentSequence)) parent.putSequence(Tag.ContentSequence);
		parent.get(Tag.ContentSequence).addDicomObject(item);
		return item;
	}

	protected static void num(DicomObject item, long millis) {
		DicomObject mv = new BasicDicomObject();
		// Milliseconds go in as a decimal string with unit code ms: begin 1500 is read back by
		// Node.getValue as "1500 ms".
		mv.putString(Tag.NumericValue, VR.DS, Long.toString(millis));
		MeaningFactory.getInstance().getCoding("UCUM^ms").putInto(mv, Tag.MeasurementUnitsCodeSequence);
		item.putNestedDicomObject(Tag.MeasuredValueSequence, mv);
	}

	/** The EEG instance of the SOP Instance UID, else the first one. */
	protected static IEegInstance eeg(List<IEegInstance> eegSeries, String sopInstanceUid) {
		for (IEegInstance inst : eegSeries) {
			if (inst.getDicomObject().getString(Tag.SOPInstanceUID).equals(sopInstanceUid)) return inst;
		}
		// An empty list throws IndexOutOfBoundsException here.
		return eegSeries.get(0);
	}

	/**
	 * Copies the SOP class and instance UIDs from the instance's own DICOM object.
	 */
	protected static void reference(DicomObject item, IEegInstance inst) {
		DicomObject ref = new BasicDicomObject();
		ref.putString(Tag.ReferencedSOPClassUID, VR.UI, inst.getDicomObject().getString(Tag.SOPClassUID));
		ref.putString(Tag.ReferencedSOPInstanceUID, VR.UI, inst.getDicomObject().getString(Tag.SOPInstanceUID));
		item.putNestedDicomObject(Tag.ReferencedSOPSequence, ref);
	}
}
