package com.dalvelia.data;

import com.dalvelia.dicom.DataBuilder;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IRoot;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

/**
 * Keeps the Key Object Selection documents of a load apart; when the load is done, the instances
 * they reference that are in the root become its selection.
 */
public class KeyObjectSelectionResolver {

	/**
	 * The DICOM SOP Class UID of Key Object Selection documents.
	 */
	public static final String KeyObjectSelection = "1.2.840.10008.5.1.4.1.1.88.59";

	protected final IRoot root;
	protected final List<IInstance> kos = new ArrayList<IInstance>();
	/**
	 * Same index as kos: sources.get(k) is where kos.get(k) came from.
	 */
	protected final List<ResolveAETSelf> sources = new ArrayList<ResolveAETSelf>();

	public KeyObjectSelectionResolver(IRoot root, String mode, String chan) {
		this.root = root;
	}

	/** Answers the instances that are no Key Object Selection documents; keeps the others. */
	public List<IInstance> resolveInst(List<IInstance> insts, ResolveAETSelf source) {
		List<IInstance> notKos = new ArrayList<IInstance>();
		for (IInstance inst : insts) {
			if (KeyObjectSelection.equals(inst.getDicomObject().getString(Tag.SOPClassUID))) {
				kos.add(inst);
				sources.add(source);
			} else {
				notKos.add(inst);
			}
		}
		return notKos;
	}

	/** Selects the referenced instances found in the root; those not found become the warning. */
	public void done(DumpHandler dumpHandler, SubOperationResult sub) {
		// Without such documents the root's selection is left as it is.
		if (kos.isEmpty()) return;
		List<IInstance> found = new ArrayList<IInstance>();
		for (int k = 0; k < kos.size(); k++) {
			List<String> missing = new ArrayList<String>();
			for (String uid : references(kos.get(k).getDicomObject())) {
				IInstance inst = find(uid);
				// Found instances of all documents go into one selection. An instance referenced
				// twice is listed twice.
				if (inst != null) found.add(inst);
				else missing.add(uid);
			}
			if (!missing.isEmpty()) {
				// One warning per document, naming its request and the missing UIDs.
				sub.addWarning("Referenced instances not found in " + sources.get(k).getRequest() + ": " + String.join(", ", missing));
			}
		}
		// Once any document was kept, the selection is set even when nothing was found.
		DataBuilder.selectLWStudyInst(root, found);
	}

	protected static List<String> references(DicomObject kos) {
		List<String> uids = new ArrayList<String>();
		DicomElement stys = kos.get(Tag.CurrentRequestedProcedureEvidenceSequence);
		// Follows evidence, then series, then SOP items. An absent sequence ends its loop without
		// error.
		for (int st = 0; stys != null && st < stys.countItems(); st++) {
			DicomElement sers = stys.getDicomObject(st).get(Tag.ReferencedSeriesSequence);
			for (int se = 0; sers != null && se < sers.countItems(); se++) {
				DicomElement sops = sers.getDicomObject(se).get(Tag.ReferencedSOPSequence);
				for (int i = 0; sops != null && i < sops.countItems(); i++) {
					uids.add(sops.getDicomObject(i).getString(Tag.ReferencedSOPInstanceUID));
				}
			}
		}
		return uids;
	}

	protected IInstance find(String sopInstanceUid) {
		// A linear search per reference, so the cost is references times instances.
		for (IInstance inst : root.getAllInstances()) {
			if (sopInstanceUid.equals(inst.getDicomObject().getString(Tag.SOPInstanceUID))) return inst;
		}
		return null;
	}
}
