/*
 * Progress-display stage of a renderer chain that sits between an upstream (before) and a
 * downstream (next) and forwards most calls to one side or the other. The constructor registers an
 * event handler provider with the shared EventManager. An announce event supplies an
 * IProgressInfo, which this stage observes and copies fraction and message from; update events
 * refresh those copies. Each paint appends a JSON progress overlay, and sends the background image
 * once. updateRequest links before and next directly, taking this stage out of the chain, then
 * releases its event registration and progress info the same way finish does.
 */
package com.dalvelia.renderer.mid.progress;

import com.dalvelia.common.progress.IProgressInfo;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.IFrameable;
import com.dalvelia.renderer.ILoadCompletedSync;
import com.dalvelia.renderer.IUpstream;
import com.dalvelia.renderer.JSONResponse;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.mem.bi.BIPool;
import com.dalvelia.utils.IntHashtable;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

abstract public class ProgressRenderer implements IUpstream, IDownstream, IEventHandler {
	/**
	 * Event ids are resolved once when the class loads, and handleEvent compares incoming ids
	 * against them.
	 */
	protected final static int eventFinishedPixels = EventManager.getEventId("finishedPixels");
	protected final static int eventAnnounceProgessInfo = EventManager.getEventId("announceProgessInfo");
	protected final static int eventUpdateProgress = EventManager.getEventId("updateProgress");
	protected IUpstream before;
	protected IDownstream next;
	protected EventManager man;
	protected IEventHandlerProvider<ProgressRenderer> prov;
	protected IProgressInfo prog;
	protected double fractionProgress=0.0;
	protected String  messageProgress="";
	protected int instancesToLoad = 0;
	protected int instancesLoaded = 0;
	protected int wi, hi;
	protected String rendererId;
	protected String backgroundImage;
	protected boolean bgndSent=false;
	/**
	 * Starts at -1, and every size change, announce or update event increments it; both
	 * meta-ticket getters return it, so a first setSize gives 0 and each later change gives a new
	 * number.
	 */
	protected int ticketProgress=-1;
	/**
	 * Static, so all instances share one table; every constructor puts the same six ids again, and
	 * only whether a key is present is ever checked.
	 */
	protected static IntHashtable<Object> filter = new IntHashtable<>();
	protected IDiscardControl discard;
	
	public ProgressRenderer(String rendererId, String backgroundImage) {
		filter.put(EventManager.getEventId("action.img.rot"        ), new Object());
		filter.put(EventManager.getEventId("action.img.trans"      ), new Object());
		filter.put(EventManager.getEventId("action.img.zoom.screenctr"), new Object());
		filter.put(EventManager.getEventId("action.img.zoom.mousectr"), new Object());
		filter.put(EventManager.getEventId("action.vol.rot"        ), new Object());
		filter.put(EventManager.getEventId("action.windowlevel"    ), new Object());   
		discard = EventManager.createDiscardControl();
		this.rendererId = rendererId;
		// A value starting with "http" is kept as a URL; anything else is taken as base64 JPEG
		// data and wrapped in a data URI; null leaves the field null.
		if(backgroundImage!= null) {
			if(backgroundImage.startsWith("http"))
				this.backgroundImage = backgroundImage;
			else
				this.backgroundImage="data:image/jpeg;base64,"+backgroundImage;		
		}
		man = EventManager.getInstance();
		prov = EventManager.createEventHandlerProvider(this);
		// Registers under "progr." plus the renderer id; the provider wraps this instance.
		man.register(prov, "progr."+rendererId);		
	}

	@Override
	public ILoadCompletedSync setState(int state) {
		return next.setState(state);
	}
	
	@Override
	public void finish() {
		// Downstream is finished first; the teardown then runs under the lock, and setting man to
		// null marks it done so later teardowns skip it.
		next.finish();
		synchronized (this) {
			if(man != null) {
				if(prov != null) man.unregister(prov);
				prov = null;
				if(prog != null)prog.deactivate();
				prog = null;
				man = null;
			}
		}
	}

	@Override
	public String getRendererId() {
		return rendererId;
	}
	
	@Override
	public void setIndex(int idx) {
		before.setIndex(idx);		
	}
	
	@Override
	public int getIndex() {
		return before.getIndex();
	}
	
	@Override
	public int getDisplaySetNr() {
		return before.getDisplaySetNr();
	}
	
	@Override
	public String getChannel() {
		return before.getChannel();
	}

	@Override
	public void setSize(int wi, int hi, JSONObject inquiryContent) {
		// Only the first sizing from 0x0 asks upstream for an update; e.g. setSize(512,512) from
		// 0,0 triggers it, a later setSize(800,600) does not.
		boolean firstTime = this.wi == 0 && this.hi == 0;
		this.wi = wi;
		this.hi = hi;
		next.setSize(wi,hi, inquiryContent);
		ticketProgress++;
		IUpstream up = before;
		if(firstTime && up != null)
			up.updateRequest();
	}
	
	public void paint(RenderingContent renContent) {
		// The background goes out only on the first paint; after that jsonImg keeps the caller's
		// value, or "" when it was null.
		if(!bgndSent) {
			bgndSent=true;
			renContent.jsonImg=backgroundImage;
		}
		if(renContent.jsonImg == null)renContent.jsonImg="";
		JSONObject content = renContent.json;
		// Reuses an existing "ovls" array or adds a new one, then appends the progress overlay
		// carrying the current fraction and message.
		JSONArray overlays = content.optJSONArray("ovls");
		if(overlays == null) content.put("ovls",overlays=new JSONArray());
		JSONObject progressOvl = new JSONObject();
		overlays.put(progressOvl);
		progressOvl.put("type", "progress");
		progressOvl.put("id", "1");		
		progressOvl.put("frac", fractionProgress);
		progressOvl.put("msg", messageProgress);
		JSONResponse.writeResponse(renContent.json,null, null, getRendererId(),null);
	}

	public int getWidth() {
		return wi;
	}

	public int getHeight() {
		return hi;
	}

	@Override
	public BIPool getMemPool() {
		return before.getMemPool();
	}

	@Override
	public void add(IDownstream next) {
		this.next = next;
	}

	@Override
	public void updateRequest() {
		// With no upstream nothing changes; otherwise before and next are joined so later traffic
		// bypasses this stage.
		if(before == null) return;
		before.add(next);
		next.set(before);
		before.updateRequest();
		synchronized (this) {
			if(man != null) {
				if(prov != null) man.unregister(prov);
				prov = null;
				if(prog != null)prog.deactivate();
				prog = null;
				man = null;
			}
		}		
	}

	@Override
	public void setUpdatePath(String path) {
		before.setUpdatePath(path);		
	}
	
	public void processChildrenParams(int index, Map<String, Object> params,	
			Object... args) {	}

	@Override
	public void set(IUpstream before) {
		// If progress info was already announced, the new upstream is asked for an update right
		// away.
		synchronized (this) {
			this.before = before;
			if(prog!=null) before.updateRequest();
		}
	}
	
	public int getUpdatePixTicket() {
		return 0; // we don't create any pixels
	}

	public int getUpdateMetaTicket() {
		return ticketProgress;
	}

	public int getStatePixTicket() {
		return 0;
	}

	public int getStateMetaTicket() {
		return ticketProgress;
	}
	
	@Override
	public boolean isRepresent() {
		return next.isRepresent();
	}

	@Override
	public void setVisible(boolean vis) {
		next.setVisible(vis);
	}

	@Override
	public boolean isVisible() {
		IUpstream b = before;
		if(b == null) return true;
		return b.isVisible();
	}

	@Override
	public void handleEvent(IEvent eve, IUndoInfo undo, IResultInfo result) {
		if(eve.getEventId() == eventAnnounceProgessInfo) {
			ticketProgress++;
			synchronized (this) {
				// The payload is adopted only before teardown; after it, the upstream is still
				// asked to update if one is set.
				if(man != null) {
					prog = (IProgressInfo) eve.getPayload();
					prog.registerObserver(this);
					prog.activate();				
					fractionProgress = prog.getFraction();
					messageProgress  = prog.getMessage();					
				}
				if(before != null)
					before.updateRequest();
			}
		}
		else if(eve.getEventId() == eventUpdateProgress) {
			ticketProgress++;
			synchronized (this) {
				// With no progress info announced yet, the old fraction and message stay, but the
				// ticket still advances and upstream is still asked to update.
				if(prog != null) {
					fractionProgress = prog.getFraction();
					messageProgress  = prog.getMessage();
				}
			}
			if(before != null)
				before.updateRequest();
		}
		// filtered view actions are dropped, all other events go downstream
		else if(filter.get(eve.getEventId()) == null)
			next.handleEvent(eve, undo, result);
	}
	
	public void handleUndoEvent(IEvent eve, IUndoInfo undo,	IResultInfo result) {
		// we don't care because we don't change objects here
	}
	
	public IDiscardControl provideAccessControl() {
		return discard;
	}	
	
	public IFrameable createFrameable(int width, int height) {
		// Reads next once into a local, so the null check and the call use the same reference.
		IDownstream n = next;
		if(n != null)
			return n.createFrameable(width, height);
		return null;
	}	
}
