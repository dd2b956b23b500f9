/*
 * Serves as the tail of a view's chain, painting into one cached image whose size comes from
 * setSize. waitForSizeSet lets another thread block until that happens. Id, index, display set and
 * channel all come from the upstream stage given to set, so set must come first. The image set
 * handler is picked from constructors loaded once for all instances. Its tickets, plus a local
 * quality counter, give the pixel and meta tickets.
 */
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

import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the tail renderers: a paint sizes the image, resamples the pixels, renders the overlays
 * (when asked), converts the image and writes the meta information. It answers contextMenu,
 * mouseInteractions and secondaryCapture (the capture goes under "sc"); other events go to the image
 * set handlers, and an update they ask for is requested.
 */
public abstract class EmptyRenderer implements IDownstream {

	/**
	 * Resolved once when the class loads; handleEvent compares incoming event ids against them.
	 */
	protected static final int eventContextMenu = EventManager.getEventId("contextMenu");
	protected static final int eventMouseInteractions = EventManager.getEventId("mouseInteractions");
	protected static final int eventSecondaryCapture = EventManager.getEventId("secondaryCapture");

	/**
	 * Shared by every instance and filled on the first createImageSetHandlers call.
	 */
	protected static Collection<IImageSetHandlerConstr> handlerConstrs;

	protected Map<String, Object> params;
	protected EventManager man = EventManager.getInstance();
	/**
	 * Until set is called, the getters that delegate here throw a NullPointerException;
	 * updateRequest just does nothing.
	 */
	protected IUpstream before;
	/**
	 * Either value at zero makes paint return without drawing.
	 */
	protected int wi, hi;
	protected boolean sizeSet, visible;
	/** the image set handler, null when there is none */
	protected IImageSetHandler hans;
	/** the interaction handlers of the view's tools, by tool name */
	protected Map<String, IInteractionHandler> ihMan = new HashMap<String, IInteractionHandler>();
	/**
	 * Counts incQualityTicket calls so the update pixel ticket moves even when no state changed: a
	 * state ticket of 7 after two calls gives 9.
	 */
	protected int qualityTicket;
	/**
	 * Kept across paints and rebuilt only when wi or hi no longer match.
	 */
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

	/** Makes hans the handler of the first registered image set handler constructor that answers one. */
	protected void createImageSetHandlers(FilteredImageSet imgSet, TrafoStack tStack, IRenderer view, String chan) {
		// Taking the class lock makes concurrent first calls load the constructors only once.
		synchronized (EmptyRenderer.class) {
			if (handlerConstrs == null) {
				handlerConstrs = OSGIFactory.<IImageSetHandlerConstr>createExecutables(IImageSetHandlerConstr.ExtPt, "class").values();
			}
		}
		// Goes in the order the map's values give; hans is overwritten on each try, so if no
		// constructor answers, hans ends up null even if a handler was set earlier.
		for (IImageSetHandlerConstr constr : handlerConstrs) {
			hans = constr.createHandler(imgSet, tStack, view, null);
			if (hans != null) {
				return;
			}
		}
	}

	@Override
	public void paint(RenderingContent renContent) {
		if (wi == 0 || hi == 0) return;
		if (img == null || img.getWidth() != wi || img.getHeight() != hi) img = createBufferedImage(wi, hi);
		// Resampling comes before render so the overlays land on top of the pixels; convert then
		// sees both, and meta runs last.
		if (renContent.isRes()) resample(img, renContent, wi, hi, 0, 0);
		if (renContent.isRen()) render(img, renContent, null, params, 0, 0);
		convert(img, renContent);
		meta(renContent);
	}

	@Override
	public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
		// The three special events need a non-null result; with a null result they fall through to
		// the image set handler branch.
		if (event.getEventId() == eventContextMenu && result != null) {
			fillContextMenu(result, new ContextMenuInfo());
		} else if (event.getEventId() == eventMouseInteractions && result != null) {
			applyMouseInteractions(result);
		} else if (event.getEventId() == eventSecondaryCapture && result != null) {
			try {
				result.put("sc", doSecondaryCapture(event.<Map<String, Object>>getPayload()));
			} catch (Exception x) {
				// Wraps the checked exception, because handleEvent declares none.
				throw new IllegalStateException("secondary capture failed", x);
			}
		} else if (hans != null && hans.handleEvent(event, undo, result) != IInteractionHandler.Update.None) {
			updateRequest();
		}
	}

	@Override
	public void handleUndoEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
	}

	@Override
	public IDiscardControl provideAccessControl() {
		return discard;
	}

	@Override
	public synchronized void setSize(int width, int height, JSONObject info) {
		wi = width;
		hi = height;
		sizeSet = true;
		notifyAll();
	}

	/** Returns once the size is known. */
	public synchronized void waitForSizeSet() {
		// The loop guards against spurious wakeups; on interruption it returns with the flag
		// restored, so the size may still be unset.
		while (!sizeSet) {
			try {
				wait();
			} catch (InterruptedException x) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	@Override
	public void set(IUpstream before) { this.before = before; }

	@Override
	public String getRendererId() { return before.getRendererId(); }

	@Override
	public int getIndex() { return before.getIndex(); }

	@Override
	public int getDisplaySetNr() { return before.getDisplaySetNr(); }

	@Override
	public String getChannel() { return before.getChannel(); }

	@Override
	public ILoadCompletedSync setState(int state) { return NothingToLoadSync.getInstance(); }

	@Override
	public void updateRequest() {
		if (before != null) before.updateRequest();
	}

	@Override
	public void finish() {
		if (hans != null) hans.finish();
	}

	@Override
	public void setVisible(boolean visible) { this.visible = visible; }

	@Override
	public boolean isVisible() { return visible; }

	@Override
	public boolean isRepresent() { return true; }

	@Override
	public IFrameable createFrameable(int width, int height) { return null; }

	@Override
	public void incQualityTicket() { qualityTicket++; }

	@Override
	public int getUpdatePixTicket() { return getStatePixTicket() + qualityTicket; }

	@Override
	public int getUpdateMetaTicket() { return getStateMetaTicket(); }

	/**
	 * Sums the handler's two pixel tickets, or 0 without a handler; PixelRenderer overrides it
	 * with the same sum through its own getters.
	 */
	@Override
	public int getStatePixTicket() { return hans == null ? 0 : hans.getStatePixBTicket() + hans.getStatePixFTicket(); }

	@Override
	public int getStateMetaTicket() { return hans == null ? 0 : hans.getStateMetaTicket(); }
}
