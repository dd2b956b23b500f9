package com.dalvelia.data;

import com.dalvelia.dicom.DataBuilder;
import com.dalvelia.dicom.DicomStreamData;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IPixelContainer;
import com.dalvelia.dicom.ISeries;
import com.dalvelia.dicom.internal.Instance;
import com.dalvelia.dicom.internal.PixelContainer;
import com.dalvelia.dicom.sopclasshandler.ISOPClassHandler;
import com.dalvelia.event.EventManager;

import java.util.Iterator;
import java.util.List;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class DataLoader {

	/**
	 * Gives the series' instances of the object their pixel data: through the SOP class handler
	 * where one is registered, else one pixel container per instance without one.
	 */
	public static void handlePixelData(EventManager man, ISeries series, DicomObject dcm, DicomStreamData pixelData) {
		// A registered handler takes the pixel data over entirely, so the series and pixel checks
		// below do not apply to it.
		ISOPClassHandler handler = DataBuilder.getSOPClassHandler(dcm.getString(Tag.SOPClassUID));
		if (handler != null) {
			handler.handlePixel(dcm, pixelData, series);
			return;
		}
		// With no series or no pixel data there is nothing to attach.
		if (series == null || pixelData.getPixelData() == null) return;
		String uid = dcm.getString(Tag.SOPInstanceUID);
		for (Iterator<IInstance> itr = series.getInstances(); itr.hasNext();) {
			IInstance inst = itr.next();
			// Only an Instance without a container whose SOP instance UID matches gets one. A
			// container already set is kept.
			if (inst.getPixelContainer() == null && inst instanceof Instance && uid.equals(inst.getDicomObject().getString(Tag.SOPInstanceUID))) {
				((Instance) inst).setPixelContainer(new PixelContainer(dcm, pixelData));
			}
		}
	}

	/** Lets the pixel containers read what follows the pixel data; answers the non-DICOM reader. */
	public static NonDicomReader handlePostPixelData(EventManager man, ISeries series, List<IInstance> insts, NonDicomReader ndr, DumpHandler dumpHandler) {
		// Instances without a container are skipped. The reader is handed back unchanged.
		for (IInstance inst : insts) {
			IPixelContainer pc = inst.getPixelContainer();
			if (pc != null) pc.readPostPixelData(inst);
		}
		return ndr;
	}
}
