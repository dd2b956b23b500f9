/*
 * Prints a diagnostic dump of an MR spectroscopy instance to standard output: the full DICOM
 * object, then the referenced study, series and SOP instance UIDs indented by level, the volume
 * localization slabs, the frame, row and column counts, the data point dimensions and the sample
 * counts.
 */
package com.dalvelia.renderer.tail.mr.internal;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.util.DcmValue;

import java.util.Arrays;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class MRSpectroscopyDump {
	
	public static void analyzeInstance(IInstance instance) {
		
		System.out.println(DcmValue.fullDicomObject( instance.getDicomObject() ) );
		
		DicomObject dcm = instance.getDicomObject();
		
		System.out.println("References:");

		// (0008,9092) Referenced Image Evidence Sequence
		DicomElement refStys = dcm.get(Tag.ReferencedImageEvidenceSequence);
		// The loop runs zero times when the instance has no Referenced Image Evidence Sequence.
		for (int st = 0; refStys != null && st < refStys.countItems(); st++) {
			DicomObject refSty = refStys.getDicomObject(st);
			String styUid = refSty.getString(Tag.StudyInstanceUID);
			System.out.println("  " + styUid);

			// Referenced Series Sequence
			DicomElement refSers = refSty.get(Tag.ReferencedSeriesSequence);
			for (int se = 0; se < refSers.countItems(); se++) {
				DicomObject refSer = refSers.getDicomObject(se);
				String serUid = refSer.getString(Tag.SeriesInstanceUID);
				System.out.println("    " + serUid);

				// Referenced SOP Sequence
				DicomElement refInss = refSer.get(Tag.ReferencedSOPSequence);
				for (int in = 0; in < refInss.countItems(); in++) {
					DicomObject refIns = refInss.getDicomObject(in);
					String insUid = refIns.getString(Tag.ReferencedSOPInstanceUID);
					System.out.println("      " + insUid);
				}
			}
		}

		// (0018,9126) Volume Localization Sequence
		System.out.println("Volume Localization:");
		DicomElement volLocs = dcm.get(Tag.VolumeLocalizationSequence);
		// One line per slab: position, orientation and thickness; an absent sequence prints only
		// the heading.
		for (int i = 0; volLocs != null && i < volLocs.countItems(); i++) {
			DicomObject volLoc = volLocs.getDicomObject(i);
			// Mid Slab Position, Slab Orientation, Slab Thickness
			System.out.println("  " + Arrays.toString(volLoc.getDoubles(Tag.MidSlabPosition)) + " "
					+ Arrays.toString(volLoc.getDoubles(Tag.SlabOrientation)) + " "
					+ volLoc.getDouble(Tag.SlabThickness));
		}

		// (5600,0020) Spectroscopy Data
		double[] vs = dcm.getDoubles(Tag.SpectroscopyData);
		int f = dcm.getInt(Tag.NumberOfFrames);
		int r = dcm.getInt(Tag.Rows);
		int c = dcm.getInt(Tag.Columns);
		System.out.println("Spectrograms:");
		System.out.println("  Frames: " + f + " Rows: " + r + " Cols: " + c);
		System.out.println("Data Dimensions:");
		// Data Point Columns x Data Point Rows (Signal Domain Columns)
		System.out.println("  " + dcm.getInt(Tag.DataPointColumns) + " x "
				+ dcm.getInt(Tag.DataPointRows) + " (" + dcm.getString(Tag.SignalDomainColumns) + ")");
		System.out.println("Samples:");
		System.out.println("  Total: " + vs.length);
		// Samples per spectrogram are the total divided by frames times rows times columns, so
		// 2048 values over 1 frame of 2 by 2 give 512; if any of those counts is zero the integer
		// division throws ArithmeticException.
		System.out.println("  Per Spectrogram: " + (vs.length / (f * r * c)));
	}
}
