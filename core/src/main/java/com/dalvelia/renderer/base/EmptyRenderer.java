package com.dalvelia.renderer.base;

import com.dalvelia.dicom.FilteredImageSet;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.osgi.OSGIFactory;
import com.dalvelia.renderer.ContextMenuInfo;
import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.IFrameable;
import com.dalvelia.renderer.IImageSetHandler;
import com.dalvelia.renderer.IImageSetHandlerConstr;
import com.dalvelia.renderer.ILoadCompletedSync;
import com.dalvelia.renderer.IRenderer;
import com.dalvelia.renderer.IUpstream;
import com.dalvelia.renderer.NothingToLoadSync;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.interaction.IInteractionHandler;
import com.dalvelia.renderer.trafo.TrafoStack;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.dcm4che2.data.DicomObject;
import org.json.JSONObject;

/**
 * Base of the tail renderers: a paint sizes the image, resamples the pixels, renders the overlays
 * (when asked), converts the image and writes the meta information. It answers contextMenu,
 * mouseInteractions and secondaryCapture (the capture goes under "sc"); other events go to the image
 * set handlers, and an update they ask for is requested.
 */
public abstract class EmptyRenderer implements IDownstream {

	protected static final int eventContextMenu = EventManager.getEventId("contextMenu");
	protected static final int eventMouseInteractions = EventManager.getEventId("mouseInteractions");
	protected static final int eventSecondaryCapture = EventManager.getEventId("secondaryCapture");

	protected static Collection<IImageSetHandlerConstr> handlerConstrs;

	protected Map<String, Object> params;
	protected EventManager man = EventManager.getInstance();
	protected IUpstream before;
	protected int wi, hi;
	protected boolean sizeSet, visible;
	/** the image set handlers, null when there are none */
	protected IImageSetHandler hans;
	/** the interaction handlers of the view's tools, by tool name */
	protected Map<String, IInteractionHandler> ihMan = new HashMap<String, IInteractionHandler>();
	protected int qualityTicket;
	protected BufferedImage img;
	protected IDiscardControl discard = EventManager.createDiscardControl();

	public EmptyRenderer(Map<String, Object> params) {
		this.params = params;
	}

	public abstract void resample(BufferedImage img, RenderingContent renContent, int width, int height, int xDisplace, int yDisplace);

	public abstract BufferedImage createBufferedImage(int width, int height);

	protected abstract void convert(BufferedImage img, RenderingContent renContent);

	protected abstract Map<String, Object> doSecondaryCapture(Map<String, Object> params) throws Exception;

	/** Overlays: those of the image set handlers. */
	public void render(BufferedImage img, RenderingContent renContent, Map<TrafoStack, TrafoStack> trafoMap, Map<String, Object> params, int xDisplace, int yDisplace) {
		if (hans != null) hans.paint(renContent.gc, renContent.json, trafoMap, params, xDisplace, yDisplace);
	}

	protected void meta(RenderingContent renContent) {
		if (hans != null) hans.meta(renContent.json);
	}

	protected void fillContextMenu(IResultInfo result, ContextMenuInfo menInfo) {
	}

	protected void applyMouseInteractions(IResultInfo result) {
	}

	public String getRendererType() {
		return "empty";
	}

	/**
	 * Makes hans of every registered image set handler constructor that answers for the image set
	 * and view.
	 */
	protected void createImageSetHandlers(FilteredImageSet imgSet, TrafoStack tStack, IRenderer view, String chan) {
		synchronized (EmptyRenderer.class) {
			if (handlerConstrs == null)
				handlerConstrs = OSGIFactory.<IImageSetHandlerConstr>createExecutables(IImageSetHandlerConstr.ExtPt, "class").values();
		}
		HandlerGroup group = new HandlerGroup();
		for (IImageSetHandlerConstr constr : handlerConstrs) {
			IImageSetHandler h = constr.createHandler(imgSet, tStack, view, null);
			if (h != null) group.add(h);
		}
		hans = group.isEmpty() ? null : group.size() == 1 ? group.get(0) : group;
	}

	public void paint(RenderingContent renContent) {
		if (wi == 0 || hi == 0) return;
		if (img == null || img.getWidth() != wi || img.getHeight() != hi) img = createBufferedImage(wi, hi);
		if (renContent.isRes()) resample(img, renContent, wi, hi, 0, 0);
		if (renContent.isRen()) render(img, renContent, null, params, 0, 0);
		convert(img, renContent);
		meta(renContent);
	}

	public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
		if (event.getEventId() == eventContextMenu && result != null)
			fillContextMenu(result, new ContextMenuInfo(event.<JSONObject>getPayload()));
		else if (event.getEventId() == eventMouseInteractions && result != null)
			applyMouseInteractions(result);
		else if (event.getEventId() == eventSecondaryCapture && result != null) {
			try {
				result.put("sc", doSecondaryCapture(event.<Map<String, Object>>getPayload()));
			} catch (Exception x) {
				throw new IllegalStateException("secondary capture failed", x);
			}
		} else if (hans != null && hans.handleEvent(event, undo, result) != IInteractionHandler.Update.None) {
			updateRequest();
		}
	}

	public void handleUndoEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
	}

	public IDiscardControl provideAccessControl() {
		return discard;
	}

	public synchronized void setSize(int width, int height, JSONObject info) {
		wi = width;
		hi = height;
		sizeSet = true;
		notifyAll();
	}

	/** Returns once the size is known. */
	public synchronized void waitForSizeSet() {
		while (!sizeSet) {
			try {
				wait();
			} catch (InterruptedException x) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	public void set(IUpstream before) { this.before = before; }

	public String getRendererId() { return before.getRendererId(); }

	public int getIndex() { return before.getIndex(); }

	public int getDisplaySetNr() { return before.getDisplaySetNr(); }

	public String getChannel() { return before.getChannel(); }

	public ILoadCompletedSync setState(int state) { return NothingToLoadSync.getInstance(); }

	public void updateRequest() {
		if (before != null) before.updateRequest();
	}

	public void finish() {
		if (hans != null) hans.finish();
	}

	public void setVisible(boolean visible) { this.visible = visible; }

	public boolean isVisible() { return visible; }

	public boolean isRepresent() { return true; }

	public IFrameable createFrameable(int width, int height) { return null; }

	public void incQualityTicket() { qualityTicket++; }

	public int getUpdatePixTicket() { return getStatePixTicket() + qualityTicket; }

	public int getUpdateMetaTicket() { return getStateMetaTicket(); }

	public int getStatePixTicket() { return hans == null ? 0 : hans.getStatePixBTicket() + hans.getStatePixFTicket(); }

	public int getStateMetaTicket() { return hans == null ? 0 : hans.getStateMetaTicket(); }

	/** Several image set handlers acting as one. */
	protected static class HandlerGroup extends ArrayList<IImageSetHandler> implements IImageSetHandler {

		private static final long serialVersionUID = 1L;

		public IInteractionHandler.Update handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
			IInteractionHandler.Update update = IInteractionHandler.Update.None;
			for (IImageSetHandler h : this) {
				IInteractionHandler.Update u = h.handleEvent(event, undo, result);
				if (u != null && u.compareTo(update) > 0) update = u;
			}
			return update;
		}

		public int getStateMetaTicket() {
			int t = 0;
			for (IImageSetHandler h : this) t += h.getStateMetaTicket();
			return t;
		}

		public int getStatePixBTicket() {
			int t = 0;
			for (IImageSetHandler h : this) t += h.getStatePixBTicket();
			return t;
		}

		public int getStatePixFTicket() {
			int t = 0;
			for (IImageSetHandler h : this) t += h.getStatePixFTicket();
			return t;
		}

		public void meta(JSONObject meta) {
			for (IImageSetHandler h : this) h.meta(meta);
		}

		public void paint(Graphics2D gc, JSONObject render, Map<TrafoStack, TrafoStack> stacks, Map<String, Object> params, int scrnWi, int scrnHi) {
			for (IImageSetHandler h : this) h.paint(gc, render, stacks, params, scrnWi, scrnHi);
		}

		public boolean isInitDone() {
			for (IImageSetHandler h : this) if (!h.isInitDone()) return false;
			return true;
		}

		public void shrink() {
			for (IImageSetHandler h : this) h.shrink();
		}

		public void finish() {
			for (IImageSetHandler h : this) h.finish();
		}

		public void resample(int[] dest, int destOffset, int destWi, int destHi, int srcWi, int srcHi, Point3d origin, Vector3d colV, Vector3d rowV, Vector3d normalV) {
			for (IImageSetHandler h : this) h.resample(dest, destOffset, destWi, destHi, srcWi, srcHi, origin, colV, rowV, normalV);
		}

		public void secondaryCapture(DicomObject secCaptObj, Map<String, Object> params) {
			for (IImageSetHandler h : this) h.secondaryCapture(secCaptObj, params);
		}
	}
}
