/*
 * Represents one frame of an MR spectroscopy DICOM object, built from the shared dataset and a
 * zero-based frame index. References are read lazily from the Referenced Image Evidence Sequence.
 * getReferences flattens each study's series and SOP items into small DICOM objects grouped per
 * study. As a side effect it builds the UID-only reference check, which getReferenceCheck triggers
 * on first use. Both results are cached in the inherited refs and check fields, so the walk
 * repeats only while refs is still unset.
 */
package com.dalvelia.med.mr.instance;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IReferenceCheck;
import com.dalvelia.dicom.internal.RefInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;

public class MRSpectroscopyInstance extends RefInstance {

	/**
	 * Zero-based position of this frame in the multi-frame object; getFrameNr turns it into the
	 * one-based number.
	 */
	protected int frameIndex;
	
	public MRSpectroscopyInstance(DicomObject reference, int frameIndex) {
		super(reference, null);
		this.frameIndex = frameIndex;
	}

	/* (non-Javadoc)
	 * @see com.dalvelia.dicom.internal.Instance#createSelInstance()
	 */
	@Override
	public IInstance createSelInstance() {
		return new SelMRSpectroscopyInstance(this);
	}

	@Override
	public int getFrameNr() {
		// A frameIndex of 0 gives frame number 1.
		return frameIndex + 1;
	}

	/* (non-Javadoc)
	 * @see com.dalvelia.dicom.internal.RefInstance#getReferences()
	 */
	@Override
	public Iterable<Collection<DicomObject>> getReferences() {
		// Once refs is set, later calls skip the walk, and check is not rebuilt.
		if (refs != null) return refs;
		
		// insKeys receives one key set per referenced series across all studies, and stys one
		// instance list per study.
		List<Set<String>> insKeys = new ArrayList<Set<String>>();
		ArrayList<Collection<DicomObject>> stys = new ArrayList<Collection<DicomObject>>();
		
		DicomElement studies = reference.get(Tag.ReferencedImageEvidenceSequence);
		for (int st = 0; studies != null && st < studies.countItems(); st++) {
			DicomObject study = studies.getDicomObject(st);
			String styUid = study.getString(Tag.StudyInstanceUID);
			String styDes = study.getString(Tag.StudyDescription);
			List<DicomObject> insts = new LinkedList<DicomObject>();
			stys.add(insts);
			
			DicomElement series = study.get(Tag.ReferencedSeriesSequence);
			for (int se = 0; se < series.countItems(); se++) {
				DicomObject serie = series.getDicomObject(se);
				String serUid = serie.getString(Tag.SeriesInstanceUID);
				String serNr = serie.getString(Tag.SeriesNumber);
				String aetTitle = serie.getString(Tag.RetrieveAETitle);
				String reLocUid = serie.getString(Tag.RetrieveLocationUID);
				String refUrl = serie.getString(Tag.RetrieveURL);
				String modality = serie.getString(Tag.Modality);
				
				Set<String> iKeys = new HashSet<String>();
				
				DicomElement instances = serie.get(Tag.ReferencedSOPSequence);
				for (int in = 0; in < instances.countItems(); in++) {
					DicomObject ins = instances.getDicomObject(in);
					String insUid = ins.getString(Tag.ReferencedSOPInstanceUID);
					String clsUid = ins.getString(Tag.ReferencedSOPClassUID);
					// Each key is the SOP Instance UID followed by "#0", the exact form
					// ReferenceInstanceUidsOnly compares against an instance key.
					iKeys.add(insUid + "#0");
					
					// Each referenced instance gets its own object with the study and series
					// attributes copied down, so it stands without its parent items; retrieve
					// attributes are written only when present.
					DicomObject obj = new BasicDicomObject();
					obj.putString(Tag.StudyInstanceUID, VR.UI, styUid);
					obj.putString(Tag.StudyDescription, VR.LO, styDes);
					obj.putString(Tag.SeriesInstanceUID, VR.UI, serUid);
					obj.putString(Tag.SeriesNumber, VR.IS, serNr);
					if (aetTitle != null) obj.putString(Tag.RetrieveAETitle, VR.AE, aetTitle);
					if (reLocUid != null) obj.putString(Tag.RetrieveLocationUID, VR.UI, reLocUid);
					if (refUrl != null) obj.putString(Tag.RetrieveURL, VR.ST, refUrl);
					obj.putString(Tag.Modality, VR.CS, modality);
					obj.putString(Tag.SOPInstanceUID, VR.UI, insUid);
					obj.putString(Tag.SOPClassUID, VR.UI, clsUid);
					insts.add(obj);
				}
				insKeys.add(iKeys);
			}
		}

		// The check is built here as a side effect, and getReferenceCheck relies on that.
		check = new ReferenceInstanceUidsOnly(insKeys);
		
		refs = stys;
		return refs;
	}

	/* (non-Javadoc)
	 * @see com.dalvelia.dicom.IRefInstance#getReferenceCheck()
	 */
	@Override
	public IReferenceCheck getReferenceCheck() {
		// Double-checked locking: getReferences runs under the lock only while check is still
		// null, and it fills check as a side effect.
		if (check == null) {
			synchronized (this) {
				if (check == null) {
					getReferences();
				}
			}
		}
		return check;
	}

	public int getComponentsPerSample() {
		// A Data Representation of COMPLEX means two stored values per spectral point; any other
		// value, or a missing one, gives 1.
		if ("COMPLEX".equals(getDicomObject().getString(Tag.DataRepresentation))) return 2;
		return 1;
	}

}
