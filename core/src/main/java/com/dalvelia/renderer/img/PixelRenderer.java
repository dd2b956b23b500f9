package com.dalvelia.renderer.img;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.event.EventDiscardInfo;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.base.EmptyRenderer;
import com.dalvelia.renderer.img.state.RendererState;
import com.dalvelia.renderer.localspace.LocalSpaceTrafo;
import com.dalvelia.renderer.patientspace.PatientSpaceTrafoFactory;
import com.dalvelia.renderer.trafo.TrafoFactory;
import com.dalvelia.renderer.trafo.TrafoGeometry;
import com.dalvelia.renderer.trafo.TrafoStack;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the tails that resample pixel data: the user's state with its tickets, the trafo stack
 * (params "tStack", else a planar one), the display set ("dsNr"), the transfer function
 * (event transferFunction, else params "tf") and the tickets of the last rendition. Subclasses
 * paint; they announce renditionStarted, renditionDone and renditionFailed to info.&lt;renderer id&gt;.
 */
public abstract class PixelRenderer<S extends RendererState> extends EmptyRenderer {

	protected static final int eventRenditionStarted = EventManager.getEventId("renditionStarted");
	protected static final int eventRenditionDone = EventManager.getEventId("renditionDone");
	protected static final int eventRenditionFailed = EventManager.getEventId("renditionFailed");
	protected static final int eventTransferFunction = EventManager.getEventId("transferFunction");
	protected static final int eventUpdateLinked = EventManager.getEventId("updateLinked");

	protected S state;
	/** the state the host asked for with setState */
	protected int rendererState;
	protected TrafoStack tStack;
	protected int dsNumber;
	/** the instances of the image set without pixel data, null when all have them */
	protected List<IInstance> nonPixelInstances;
	/**
	 * Start at -1, below the 0 the ticket getters give without a handler.
	 */
	protected int ticketPixBRendered = -1, ticketPixFRendered = -1, ticketMetaRendered = -1;
	protected RenderingContent lastRendition;
	protected JSONObject tf;

	public PixelRenderer(Map<String, Object> params, S state) {
		super(params);
		this.state = state;
		// dsNr must be an Integer; without it the display set is 0.
		this.dsNumber = params.containsKey("dsNr") ? (Integer) params.get("dsNr") : 0;
		// Without tStack, a planar custom stack over patient space with an identity local space.
		this.tStack = params.containsKey("tStack") ? (TrafoStack) params.get("tStack")
				: TrafoFactory.getInstance().createCustomTrafo(PatientSpaceTrafoFactory.getInstance().createPatientSpaceTrafo(null),
						new LocalSpaceTrafo(), new String[0], TrafoGeometry.Planar, null);
	}

	public int getStatePixBTicket() {
		return hans == null ? 0 : hans.getStatePixBTicket();
	}

	public int getStatePixFTicket() {
		return hans == null ? 0 : hans.getStatePixFTicket();
	}

	@Override
	public int getStatePixTicket() {
		// Goes through the two getters, so subclasses that override them change this sum too.
		return getStatePixBTicket() + getStatePixFTicket();
	}

	/** Applies the transfer function of the parameters (an empty one without) when none is applied. */
	protected void checkTransferFunction() {
		// Acts only while no transfer function is applied; once one is, this does nothing.
		if (tf == null) applyTransferFunction(params.containsKey("tf") ? (JSONObject) params.get("tf") : new JSONObject(), EventDiscardInfo.None);
	}

	protected void applyTransferFunction(JSONObject tf, EventDiscardInfo di) {
		this.tf = tf;
	}

	/** Tells the views linked to this display set that it changed. */
	protected void updateLinked(Object change) {
		IEvent e = man.createEvent(eventUpdateLinked);
		e.setPayload(change);
		// E.g. chan "a" and display set 2 give ch.a.linked.ds.2; a missing chan shows as null.
		e.setDestination(null, "ch." + params.get("chan") + ".linked.ds." + dsNumber);
		e.sendAsync();
	}

	@Override
	public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
		// The image set handler sees a transfer function event first; the new function is applied
		// after.
		super.handleEvent(event, undo, result);
		if (event.getEventId() == eventTransferFunction) applyTransferFunction(event.<JSONObject>getPayload(), event.getDiscardInfo());
	}

	/** Subclasses resample in their own paint. */
	@Override
	public void resample(BufferedImage img, RenderingContent renContent, int width, int height, int xDisplace, int yDisplace) {
	}

	@Override
	protected void convert(BufferedImage img, RenderingContent renContent) {
	}

	@Override
	protected Map<String, Object> doSecondaryCapture(Map<String, Object> params) throws Exception {
		// EmptyRenderer.handleEvent wraps this in an IllegalStateException.
		throw new UnsupportedOperationException("no secondary capture of " + getClass().getSimpleName());
	}
}
