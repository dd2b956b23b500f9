/*
 * Base renderer that turns a loaded volume into a screen image. The constructor starts fetching
 * the volume and registers a VolumeChecker on the volume's event path. Until that checker reports
 * success through notifyVolumeReady, volCheck stays non-null and isRenderingPossible blocks
 * painting. paint checks the preconditions and resizes the buffer. paintPixels and paintMeta then
 * reuse cached output when their state tickets match the last rendered ones, and otherwise rerun
 * resample, convert and meta. Subclasses supply the resampling, conversion, metadata and
 * presentation-state steps, and transfer-function changes rebuild the lookup table and request an
 * update.
 */
package com.dalvelia.renderer.sec;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.event.EventDiscardInfo;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandlerProvider;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.renderer.ILoadCompletedSync;
import com.dalvelia.renderer.NothingToLoadSync;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.Warning;
import com.dalvelia.renderer.img.PixelRenderer;
import com.dalvelia.renderer.lut.LazyLut;
import com.dalvelia.renderer.lut.LookupTable;
import com.dalvelia.renderer.sec.init.ReadyNotifyer;
import com.dalvelia.renderer.sec.init.SECInit;
import com.dalvelia.renderer.sec.init.VolumeChecker;
import com.dalvelia.renderer.sec.state.RendererStateSEC;
import com.dalvelia.renderer.tf.TF;
import com.dalvelia.renderer.trafo.TrafoStack;
import com.dalvelia.renderer.trafo.TrafoState;
import com.dalvelia.renderer.vol.IVolume;
import com.dalvelia.renderer.vol.VolumeUtil;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

import org.dcm4che2.data.Tag;
import org.json.JSONObject;

public abstract class SECRenderer<S extends RendererStateSEC, I extends SECInit, R extends ISECResampler> extends PixelRenderer<S> {
	
	protected final static int eventInit = EventManager.getEventId("initRenderer");
	protected final static int eventAccessVolume = EventManager.getEventId("accessVolume");
	
	protected I init;
	
	/**
	 * Screen size set by setSize; while either value is zero, isRenderingPossible returns null.
	 */
	protected int	wi,				// the width of the screen image
					hi;				// the height of the screen image
	/**
	 * Starts as a 1x1 placeholder so paint's size comparison always has an image to check; paint
	 * replaces it with a subclass-created buffer once wi or hi differ.
	 */
	protected BufferedImage img = null;
	
	protected R resampler;
	
	protected IVolume vol;
	
	protected IEventHandlerProvider<VolumeChecker> volCheck;
	
	
	protected LazyLut lazyLookupTable;
	
	
	/**
	 * Makes the invalid-pixel warning appear at most once per renderer instance.
	 */
	protected boolean warningInvalidPixShown = false;
	
	/**
	 * When true, isRenderingPossible refuses to render and waitForSizeSet stops waiting.
	 */
	protected boolean stopped;
	
	
	
	
	public SECRenderer(Map<String, Object> params, S rendererState, I init) {
		super(params, rendererState);
		this.init = init;
		this.man = EventManager.getInstance();
		this.img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		
		// The volume is built from the init's image set and instances and fetched before the
		// checker is registered; it is then handed back to the init through setVolume.
		vol = VolumeUtil.getVolume(init.getFilteredImageSet(), init.getInstances());
		vol.fetchVolume(man);
		
		volCheck = EventManager.createEventHandlerProvider(new VolumeChecker(this));
		man.register(volCheck, vol.getEventPath());
			
		init.setVolume(vol);
	}

	

	/**
	 * Called by VolumeChecker on volume success. Dropping the checker clears the volCheck guard in
	 * isRenderingPossible, after which updateRequest can forward to the view.
	 */
	public void notifyVolumeReady(){
		man.unregister(volCheck);
		volCheck = null;
		updateRequest();	
	}
	
	
	

	
	
	/**
	 * Returns a sync that waits for the volume outcome only when rendererState is 0 or 1; in any
	 * other state the shared NothingToLoadSync is returned. The ReadyNotifyer later moves the
	 * state to 2 through changeState.
	 */
	public ILoadCompletedSync setState(int newState) {
		if(rendererState!=0 && rendererState!=1) return NothingToLoadSync.getInstance();
		
		ReadyNotifyer ready = new ReadyNotifyer(this, vol);
		man.register(ready, vol.getEventPath());
		return ready;
	}
	
	public void changeState(int newState) {
		rendererState = newState;
	}
	

	
	/**
	 * Calibration and display resize happen before notifySizeSet, so threads released from
	 * waitForSizeSet already find the new transform; presentation state and linked views are
	 * updated afterwards.
	 */
	public void setSize(int width, int height, JSONObject info) {
		wi = width;
		hi = height;
		tStack.getMonitorSpaceTrafo().calibrate(info);
		tStack.resizeDisplay(wi, hi);
		notifySizeSet();
		checkApplyPresentationState();
		updateLinked(null);
		
	}
	
	boolean sizeSet = false;
	
	/**
	 * Synchronized so that notifyAll can wake threads blocked in waitForSizeSet.
	 */
	public synchronized void notifySizeSet() {
		sizeSet = true;
		notifyAll();
	}
	
	/**
	 * The unsynchronized early return avoids locking once the size is known. Otherwise the loop
	 * re-checks after each wake-up or 30 s timeout, and it also ends when the renderer is stopped;
	 * interrupts are swallowed.
	 */
	public void waitForSizeSet() {
		if(sizeSet) return;
		synchronized(this) {
			while(!sizeSet && !stopped) {
				try {
					wait(30000);
				}
				catch(Throwable e) {}
			}

		}
	}
	
	/**
	 * Adds the base, transform, lookup-table and state tickets into one number that is compared
	 * with ticketPixBRendered; for example, tickets 3, 5, 2 and 1 give 11. Returns -1 when
	 * rendering is impossible or the lookup-table ticket is negative.
	 */
	public int getStatePixBTicket() {
		if(isRenderingPossible()==null) return -1;
		if(lazyLookupTable.getStateTicket()<0) return -1;
		return super.getStatePixBTicket() + tStack.getPixelTicket() +
				lazyLookupTable.getStateTicket() + state.getStatePixTicket();
	}
	
	
	/**
	 * Returns the current transform state only when every precondition holds, else null.
	 * checkTransferFunction runs only for a running renderer with a nonzero size, and before the
	 * instance, lookup-table and volume checks.
	 */
	protected TrafoState isRenderingPossible() {
		if(stopped) return null;
		if(wi==0 || hi==0) return null;
		checkTransferFunction();
		if(nonPixelInstances!=null) return null;
		if(lazyLookupTable.accessLut()==null) return null;
		if(volCheck!=null) return null;
		
		return tStack.getState();
	}
	
	
	public void paint(RenderingContent renContent) {
		// The started event goes out before the precondition check, so it is also sent when paint
		// returns early without a done or failed event.
		IEvent infoStart = man.createEvent(eventRenditionStarted);
		infoStart.setDestination(null, "info."+before.getRendererId());
		infoStart.setPersistent(true);
		infoStart.sendAsync();
		try {
			TrafoState tState = isRenderingPossible();
			if(tState==null) return;
			// The transform display is resized together with the new buffer so that both keep the
			// same dimensions.
			if(img.getWidth()!=wi || img.getHeight()!=hi) {
				img = createBufferedImage(wi, hi);
				tStack.resizeDisplay(wi, hi);
			}
			
			paintPixels(renContent, tState);
			paintMeta(renContent, tState);
			
			IEvent info = man.createEvent(eventRenditionDone);
			info.setDestination(null, "info."+before.getRendererId());
			info.setPersistent(true);
			info.sendAsync();
		}
		catch(Exception e) {
			e.printStackTrace();
			// A failed event is sent and the exception rethrown, so callers still see it.
			IEvent info = man.createEvent(eventRenditionFailed);
			info.setDestination(null, "info."+before.getRendererId());
			info.setPersistent(true);
			info.sendAsync();
			throw e; 
		}
	}
	
	
	/**
	 * Render-only content skips the tickets entirely. When both tickets are unchanged, only cached
	 * pixels are converted. Otherwise resampling runs only if the background ticket changed and
	 * the content asks for it; convert, an optional render and meta then run, and the tickets and
	 * lastRendition are stored for the next call.
	 */
	protected void paintPixels(RenderingContent renContent, TrafoState tState) {
		if(renContent.isRenOnly()) {
			render(img, renContent, null, null, 0, 0);
			return;
		}
		
		int ticketPixBState = getStatePixBTicket();
		int ticketPixFState = getStatePixFTicket();	
		if(ticketPixBRendered==ticketPixBState && ticketPixFRendered==ticketPixFState) {
			convertCached(img, renContent);	
		}
		else {
			if(ticketPixBRendered!=ticketPixBState) {
				if(renContent.isRes()) {
					// A false result from resample raises the invalid-pixel warning once, keyed by
					// channel and data set number.
					if(!resample(img, resampler, lazyLookupTable.accessLut(), tStack, state.getThickness(), state.getThicknessMode(), 0, 0)
							&& !warningInvalidPixShown) {
						warningInvalidPixShown = true;
						Warning.showWarning((String) params.get("chan"), dsNumber, "InvalidPixels", "Image contains invalid pixels!", null);
					}
				}
			}	
			convert(img, renContent, null, null, 0, 0);
			if(renContent.isRen()) render(img, renContent, null, null, 0, 0);
			
			meta(renContent, tState);
			ticketPixBRendered = ticketPixBState;
			ticketPixFRendered = ticketPixFState;
			lastRendition = renContent;
		}	
	}
	
	/**
	 * Reuses lastRendition's metadata when the meta ticket is unchanged, which relies on
	 * paintPixels having set lastRendition earlier in paint. After recomputing, it stores a clone
	 * of the content JSON in lastRendition.
	 */
	protected void paintMeta(RenderingContent renContent, TrafoState tState) {
		if(renContent.isRenOnly()) return;
		
		int ticketMetaState = getStateMetaTicket();
		if(ticketMetaRendered==ticketMetaState) {
			lastRendition.copyMetaTo(renContent);
		}
		else {
			meta(renContent, tState);
			ticketMetaRendered = ticketMetaState;
			lastRendition.json = renContent.cloneJSON();
		}
	}

	/**
	 * Paints only through hans when it is set, passing the trafo map, params and displacement
	 * along; the image buffer is not drawn here.
	 */
	public void render(BufferedImage img, RenderingContent renContent,
			Map<TrafoStack, TrafoStack> trafoMap, Map<String, Object> params,
			int xDisplace, int yDisplace) {
		Graphics2D gc = renContent.gc;
		if(hans!=null) hans.paint(gc, renContent.json, trafoMap, params, xDisplace, yDisplace);
	}
	   

	
	public abstract boolean resample(BufferedImage img, ISECResampler resampler, LookupTable lut, TrafoStack stack, double thickness, String thicknessMode, int xDisplace, int yDisplace);
	
	public abstract void meta(RenderingContent renContent, TrafoState tState);
	
	/**
	 * Forwards to the owning view only when one is attached, rendering is possible and the
	 * renderer is visible, so requests made during loading or while hidden are dropped.
	 */
	public void updateRequest() {
		if(before==null) return;

		if(isRenderingPossible() == null) return;
		if(!isVisible()) return;

		before.updateRequest();
	}	
	/**
	 * Same checks as the plain form, with the discard info passed through.
	 */
	public void updateRequest(EventDiscardInfo disc) {
		if(before==null) return;

		if(isRenderingPossible() == null) return;
		if(!isVisible()) return;

		before.updateRequest(disc);
	}
	
	protected abstract void checkApplyPresentationState();
	
	public abstract BufferedImage createBufferedImage(int wi, int hi);

	public abstract void convert(BufferedImage img, RenderingContent renContent, Map<TrafoStack, TrafoStack> tm,
			Map<String, Object> params, int xDisplace, int yDisplace);

	protected abstract void convertCached(BufferedImage img, RenderingContent renContent);
	
	public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
		super.handleEvent(event, undo, result);
		if(event.getEventId()==eventInit) {

		}
		else if(event.getEventId()==eventAccessVolume) {
			// For the access-volume event, exposes the volume in the result under the key "vol".
			if(result!=null) result.put("vol", vol);
		}
	} 
    
	public void handleUndoEvent(IEvent event, IUndoInfo undo, IResultInfo result) {};
	
	public IDiscardControl provideAccessControl() { return null; }

	
	/**
	 * After the base class handles the function, the lookup table is rebuilt, the presentation
	 * state re-checked and an update requested.
	 */
	protected void applyTransferFunction(JSONObject tf, EventDiscardInfo di) {
		super.applyTransferFunction(tf, di);
		updateTF(tf);
		checkApplyPresentationState();
		updateRequest();
	}
	
		
	
	/**
	 * Null input is ignored. When the parameters carry no info, their scope is filled from the
	 * volume's optimized value range and its rescale intercept and slope, which default to 0 and 1
	 * when those tags are absent.
	 */
	public void updateTF(JSONObject transferFunction) {
		if(transferFunction==null) return;
		JSONObject params = TF.getParams(transferFunction);
		lazyLookupTable.applyParamsTF(params, null);
		
		if(!TF.hasInfo(params)) {
			int range = vol.getValueTrafo().getOptimizedValueRange();
			TF.setScope(params, 
					range,
					vol.getDicomObject().getDouble(Tag.RescaleIntercept, 0.0),
					vol.getDicomObject().getDouble(Tag.RescaleSlope, 1.0));
		}
	}

	/**
	 * The volume itself serves as the renderer's instance.
	 */
	public IInstance getInstance() {
		return vol;
	}	
	
	public List<IInstance> getInstances() {
		return vol.getInstances();
	}

	
}
