package com.dalvelia.renderer;

import java.awt.Graphics2D;

import org.json.JSONObject;

/**
 * One rendition on its way down the chain: the graphics to paint into, the JSON answer and the
 * published image.
 */
public class RenderingContent {

	public Graphics2D gc;
	public JSONObject json = new JSONObject();
	/** the published image; "" for none this time */
	public String jsonImg;
	/** an encoded image a stage made itself */
	public byte[] binary;

	/**
	 * Fixed for the whole rendition; isRenOnly is true only for ren without res.
	 */
	protected final boolean res, ren;
	protected SharedContent shared;

	/** res: resample the pixels; ren: render the overlays. */
	public RenderingContent(boolean res, boolean ren) {
		this.res = res;
		this.ren = ren;
	}

	public boolean isRes() { return res; }

	public boolean isRen() { return ren; }

	/** Only the overlays, onto the pixels already there. */
	public boolean isRenOnly() { return ren && !res; }

	public SharedContent getShared() { return shared; }

	/**
	 * The round trip through text gives a deep copy, so changes to it leave json untouched.
	 */
	public JSONObject cloneJSON() { return new JSONObject(json.toString()); }

	/** Puts this rendition's JSON entries into the other one. */
	public void copyMetaTo(RenderingContent other) {
		// Copied first, so the other rendition shares no nested objects with this one; its own
		// keys stay unless this one has them too.
		JSONObject copy = cloneJSON();
		for (String key : copy.keySet()) {
			other.json.put(key, copy.get(key));
		}
	}
}
