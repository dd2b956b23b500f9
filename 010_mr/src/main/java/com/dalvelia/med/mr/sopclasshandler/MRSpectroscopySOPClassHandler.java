/*
 * During lightweight handling, creates one MRSpectroscopyInstance per frame of a spectroscopy
 * object. All frames share a single pixel container that holds the spectroscopy data. handlePixel
 * produces no instances, so frames come only from handleLightWeight.
 */
package com.dalvelia.med.mr.sopclasshandler;

import com.dalvelia.dicom.DicomStreamData;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.ISeries;
import com.dalvelia.dicom.internal.Instance;
import com.dalvelia.dicom.internal.Series;
import com.dalvelia.dicom.sopclasshandler.ISOPClassHandler;
import com.dalvelia.med.mr.instance.MRSpectroscopyInstance;
import com.dalvelia.med.mr.values.PixelContainerSpectroscopy;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class MRSpectroscopySOPClassHandler implements ISOPClassHandler {

	public boolean isReferencing() {
		return true;
	}

	public void handleLightWeight(DicomObject dcm, Series series, List<IInstance> generatedInstances) {
		int numberOfFrames = dcm.getInt(Tag.NumberOfFrames);
		
		// One container is shared by every frame, so its cached histogram is computed once for all
		// of them.
		PixelContainerSpectroscopy pc = new PixelContainerSpectroscopy(dcm);
		
		for (int i = 0; i < numberOfFrames; i++) {
			if (series != null) {
				// Looks up the SOP Instance UID plus a one-based frame suffix, for example "uid#1"
				// when i is 0. A hit returns from the whole method, so no later frames are added.
				IInstance inst = series.getInstance(dcm.getString(Tag.SOPInstanceUID) + "#" + (i + 1));
				if (inst != null) return;
			}

			Instance created = new MRSpectroscopyInstance(dcm, i);
			created.setPixelContainer(pc);
			if (series != null) series.addInstance(created);
			if (generatedInstances != null)	generatedInstances.add(created);
		}
	}

	public List<IInstance> handlePixel(DicomObject dcm, DicomStreamData pixelData, ISeries series) {
		return new ArrayList<IInstance>();
	}

}
