package com.dalvelia.dicom;

import com.dalvelia.dicom.internal.EegInstance;
import com.dalvelia.dicom.internal.Instance;
import com.dalvelia.dicom.internal.Root;
import com.dalvelia.dicom.internal.Series;
import com.dalvelia.dicom.sopclasshandler.ISOPClassHandler;
import com.dalvelia.osgi.OSGIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

/**
 * Builds the data model from DICOM objects: root, studies, series, instances.
 */
public class DataBuilder {

	protected static Map<String, ISOPClassHandler> sopClassHandlers;

	/** The handler registered for the SOP class, null when there is none. */
	public static synchronized ISOPClassHandler getSOPClassHandler(String sopClassUid) {
		// Created once on first use; the lock keeps two threads from creating the map twice.
		if (sopClassHandlers == null) {
			sopClassHandlers = OSGIFactory.createExecutables(ISOPClassHandler.ExtPt, "sopclass");
		}
		return sopClassHandlers.get(sopClassUid);
	}

	/**
	 * The instances of an object: those of its SOP class handler, else one instance, an EEG instance
	 * for a waveform object.
	 */
	public static List<IInstance> createIInstance(DicomObject dcm) {
		List<IInstance> insts = new ArrayList<IInstance>();
		String sopClass = dcm.getString(Tag.SOPClassUID);
		ISOPClassHandler handler = getSOPClassHandler(sopClass);
		if (handler != null) {
			// A null series makes the handler only fill the list.
			handler.handleLightWeight(dcm, null, insts);
		} else if (sopClass != null && sopClass.startsWith("1.2.840.10008.5.1.4.1.1.9.")) {
			insts.add(new EegInstance(dcm));
		} else {
			// The instance has no series until mergeLWStudyInst files it.
			insts.add(new Instance(dcm, null));
		}
		return insts;
	}

	/**
	 * Files the instances under the root by study and series, keeping an instance already there;
	 * answers the study of the last one.
	 */
	public static IStudy mergeLWStudyInst(IRoot root, List<IInstance> insts) {
		IStudy study = null;
		for (IInstance inst : insts) {
			// The root must be a Root and each instance an Instance. The first object of a study
			// or series becomes that node's attributes.
			Series series = ((Root) root).assureStudy(inst.getDicomObject()).assureSeries(inst.getDicomObject());
			// With a duplicate key, the instance already filed is kept and the new one gets no
			// series.
			if (series.getInstance(inst.getKey()) == null) series.addInstance((Instance) inst);
			study = series.getStudy();
		}
		// Null for an empty list.
		return study;
	}

	/** Makes the root's instances of these the root's selection. */
	public static void selectLWStudyInst(IRoot root, List<IInstance> insts) {
		List<IInstance> selection = new ArrayList<IInstance>();
		for (IInstance inst : insts) {
			IStudy study = root.getStudy(inst.getDicomObject().getString(Tag.StudyInstanceUID));
			ISeries series = study == null ? null : study.getSeries(inst.getDicomObject().getString(Tag.SeriesInstanceUID));
			IInstance filed = series == null ? null : series.getInstance(inst.getKey());
			// Prefers the filed instance, so the selection points into the model; instances not
			// found are selected as given.
			selection.add((filed != null ? filed : inst).createSelInstance());
		}
		// Replaces the whole selection; an empty list clears it.
		root.setSelection(selection);
	}
}
