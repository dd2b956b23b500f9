package com.dalvelia.renderer;

import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.renderer.interaction.IInteractionHandler;
import com.dalvelia.renderer.trafo.TrafoStack;

import java.awt.Graphics2D;
import java.util.Map;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.dcm4che2.data.DicomObject;
import org.json.JSONObject;

/**
 * What an image set adds to a renderer: its events, meta information, overlays and pixels; the
 * tickets change with what it would paint.
 */
public interface IImageSetHandler {

	/**
	 * Any answer but None makes EmptyRenderer request an update of the view.
	 */
	IInteractionHandler.Update handleEvent(IEvent event, IUndoInfo undo, IResultInfo result);

	int getStateMetaTicket();

	/**
	 * EmptyRenderer adds the B and F pixel tickets into one pixel ticket of the state.
	 */
	int getStatePixBTicket();

	int getStatePixFTicket();

	void meta(JSONObject meta);

	void paint(Graphics2D gc, JSONObject render, Map<TrafoStack, TrafoStack> stacks, Map<String, Object> params, int scrnWi, int scrnHi);

	boolean isInitDone();

	void shrink();

	void finish();

	void resample(int[] dest, int destOffset, int destWi, int destHi, int srcWi, int srcHi, Point3d origin, Vector3d colV, Vector3d rowV, Vector3d normalV);

	void secondaryCapture(DicomObject secCaptObj, Map<String, Object> params);
}
