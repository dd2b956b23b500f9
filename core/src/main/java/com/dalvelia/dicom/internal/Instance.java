/*
 * A plain model instance holding its DICOM object, its series and an optional pixel container. Its
 * key joins the SOP Instance UID with frame 0.
 */
package com.dalvelia.dicom.internal;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IPixelContainer;
import com.dalvelia.dicom.ISeries;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class Instance implements IInstance {

	protected DicomObject dcm;
	protected ISeries series;
	protected IPixelContainer pixelContainer;

	public Instance(DicomObject dcm, ISeries series) {
		this.dcm = dcm;
		this.series = series;
	}

	@Override
	public DicomObject getDicomObject() { return dcm; }

	/**
	 * For the UID "1.2.3" this gives "1.2.3#0"; a subclass that overrides getFrameNr changes the
	 * key too.
	 */
	@Override
	public String getKey() { return dcm.getString(Tag.SOPInstanceUID) + "#" + getFrameNr(); }

	@Override
	public int getFrameNr() { return 0; }

	@Override
	public ISeries getSeries() { return series; }

	/**
	 * Series.addInstance calls this, so a filed instance points back at its series.
	 */
	public void setSeries(ISeries series) { this.series = series; }

	@Override
	public IPixelContainer getPixelContainer() { return pixelContainer; }

	public void setPixelContainer(IPixelContainer pixelContainer) { this.pixelContainer = pixelContainer; }

	@Override
	public IInstance createSelInstance() { return new SelInstance<IInstance>(this); }
}
