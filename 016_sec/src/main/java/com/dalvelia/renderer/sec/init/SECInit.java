/*
 * Mutable holder of a renderer's setup values, filled through its setters. SECRenderer's
 * constructor reads the filtered image set and instances from it to build the volume, then stores
 * that volume back with setVolume.
 */
package com.dalvelia.renderer.sec.init;

import com.dalvelia.dicom.FilteredImageSet;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.renderer.trafo.TrafoStack;
import com.dalvelia.renderer.vol.IVolume;

import java.util.List;
import java.util.Map;

import org.dcm4che2.data.DicomObject;

public class SECInit {
	
	protected Map<String, Object> params;
	
	protected String chan;
	protected FilteredImageSet iSet;
	protected List<IInstance> insts;
	protected String renId;
	protected DicomObject ds;
	protected DicomObject hp;
	protected boolean represent;
	protected IVolume vol;
	protected TrafoStack tStack;

	public SECInit(Map<String, Object> params) {
		this.params = params;
	}


	public void setChannel(String chan) {
		this.chan = chan;
	}


	public void setFilteredImageSet(FilteredImageSet iSet) {
		this.iSet = iSet;
	}


	public void setInstances(List<IInstance> insts) {
		this.insts = insts;
	}


	public void setRendererId(String renId) {
		this.renId = renId;
	}


	public void setDisplaySet(DicomObject ds) {
		this.ds = ds;
	}

	public void setHangingProtocol(DicomObject hp) {
		this.hp = hp;
	}


	public void setRepresent(boolean represent) {
		this.represent = represent;
	}
	
	public void setVolume(IVolume vol) {
		this.vol = vol;
	}
	
	public FilteredImageSet getFilteredImageSet() {
		return iSet;
	}
	
	public List<IInstance> getInstances() {
		return insts;
	}
	
	/**
	 * Null until a renderer constructor has called setVolume.
	 */
	public IVolume getVol() {
		return vol;
	}

	public TrafoStack getTStack() {
		return tStack;
	}

	
	
	
}
