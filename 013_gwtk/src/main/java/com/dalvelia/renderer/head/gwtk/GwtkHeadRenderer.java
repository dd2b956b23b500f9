/*
 * Forms the head of a renderer chain: it registers with the event manager under its id, channel
 * and display-set paths, handles size, shutdown, logging, access and quality events itself, and
 * passes other events, state, visibility and paint calls to the next downstream stage. add must
 * run before most methods, since it sets next and the event registration. Paint calls and
 * forwarded events both lock syncInteraction, so a subclass's paintSafe never overlaps the next
 * stage's event handling. The quality mode and the triggerFinalQuality flag tell subclasses when a
 * lossless rendition is due. Update requests go out asynchronously, only while visible and only
 * once setUpdatePath has given a destination.
 */
package com.dalvelia.renderer.head.gwtk;

import com.dalvelia.event.EventDiscardInfo;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.IFrameable;
import com.dalvelia.renderer.IFrameableProvider;
import com.dalvelia.renderer.ILoadCompletedSync;
import com.dalvelia.renderer.IPerformanceHook;
import com.dalvelia.renderer.IPerformanceTarget;
import com.dalvelia.renderer.IUpstream;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.mem.bi.BIContainer;
import com.dalvelia.renderer.mem.bi.BIPool;
import com.dalvelia.renderer.state.IRendererStateProvider;
import com.dalvelia.renderer.trafo.ITrafoStackProvider;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class GwtkHeadRenderer implements IUpstream, IDownstream,
IFrameableProvider, IPerformanceHook {

	protected static enum Quality {
		Never, Final, Always;

		/**
		 * Matching ignores case, and null or any unknown name falls back to Never; for example
		 * "FINAL" gives Final and "high" gives Never.
		 */
		public static Quality resolve( String name ) {
			if (name == null) return Never;
			name = name.toLowerCase();
			if (name.equals( "always" )) return Always;
			if (name.equals( "final" ))	return Final;
			return Never;
		}
	}

	/**
	 * Ids are looked up once from their event names and compared against incoming events in
	 * handleEvent.
	 */
	protected static final int eventRenUpdate = EventManager.getEventId( "ren.update" );
	protected static final int eventRenditionSize = EventManager.getEventId( "renditionSize" );
	protected static final int eventPrepareShutDown = EventManager.getEventId( "prepareShutDown" );
	protected static final int eventLogging = EventManager.getEventId( "logging" );
	protected static final int eventRenAccess = EventManager.getEventId( "ren.access" );
	protected static final int eventBorderUpdate = EventManager.getEventId( "ren.border" );
	protected static final int eventRenQuality = EventManager.getEventId( "ren.quality" );
	protected static final int accessBIPoolEvent = EventManager.getEventId( "accessBIPool" );

	/**
	 * Set by add; most methods use it without a null check, and only the ticket and provider
	 * getters guard against null.
	 */
	protected IDownstream next;
	protected EventManager man = EventManager.getInstance( );
	protected IEventHandlerProvider<GwtkHeadRenderer> prov;
	/**
	 * Stays null until setUpdatePath is called, and while null updateRequest sends nothing.
	 */
	protected IEventHandlerProvider<IEventHandler> updateDestination;

	protected String rendererId;

	protected int dsNr;
	protected int idx;
	protected String chan;
	/**
	 * Zero until the first setSize, and paint does nothing while either is zero.
	 */
	protected int wi, hi;
	protected BIPool pool = null;
	/**
	 * Holds the current image container; finish and a size change hand it back to the pool.
	 */
	protected BIContainer cont = null;

	protected IPerformanceTarget perf;

	protected boolean visible = false;
	protected Object syncInteraction = new Object( );

	protected Quality quality = Quality.Final;
	/**
	 * Starts armed, so the first rendition encoded in Final mode is lossless.
	 */
	protected boolean triggerFinalQuality = true;

	public GwtkHeadRenderer( int id, int dsNr, int idx, String chan, Quality quality ) {
		// For example, id 3 gives "ren.3", which is the prefix of the front event path and the key
		// used for ren.access results.
		this.rendererId = "ren." + id;
		this.dsNr = dsNr;
		this.idx = idx;
		this.chan = chan;
		this.quality = quality;
	}

	public ILoadCompletedSync setState( int newState ) {
		return next.setState( newState );
	}

	public void finish( ) {
		// Event delivery stops before the next stage shuts down, and any held container goes back
		// to the pool.
		man.unregister( prov );
		next.finish( );
		if (cont != null) {
			pool.release( cont );
		}
	}

	public void setVisible( boolean visible ) {
		this.visible = visible;
		next.setVisible( visible );
	}

	public boolean isVisible( ) {
		return visible;
	}

	public String getRendererId( ) { return rendererId; }
	public void setIndex( int idx ) { this.idx = idx; }
	public int getIndex( ) { return idx; }
	public int getDisplaySetNr( ) { return dsNr; }
	public String getChannel( ) { return chan; }
	public int getWidth( ) { return wi; }
	public int getHeight( ) { return hi; }

	/**
	 * Created on first use and then reused.
	 */
	public BIPool getMemPool( ) {
		if (pool == null) {
			pool = BIPool.getMemPool( man );
		}
		return pool;
	}

	public void add( IDownstream next ) {
		// next is replaced on every call, but the event registration happens only on the first
		// call.
		this.next = next;
		if (prov == null) {
			prov = EventManager.createEventHandlerProvider( this );

			Set<String> paths = new HashSet<String>( );
			// For id 3, chan "a" and dsNr 2 the paths are "ren.3.front", "ch.a.ds.2.front" and
			// "globalmarkup.ch.a", plus "ch.a.represent.ds.2.front" when the next stage
			// represents.
			paths.add( rendererId + ".front" );
			paths.add( "ch." + chan + ".ds." + dsNr + ".front" );
			paths.add( "globalmarkup.ch." + chan );
			if (next.isRepresent( )) {
				paths.add( "ch." + chan + ".represent.ds." + dsNr + ".front" );
			}

			man.register( prov, paths );
		}
	}

	public void paint( RenderingContent renContent ) {
		if (wi == 0 || hi == 0) return;

		synchronized (syncInteraction) {
			paintSafe( renContent );
		}
	}

	protected abstract void paintSafe( RenderingContent renContent );

	public void updateRequest( EventDiscardInfo disc ) {
		// An End or Single discard state arms the final-quality trigger and bumps the next stage's
		// quality ticket before the update goes out.
		if (disc == EventDiscardInfo.End || disc == EventDiscardInfo.Single ) {
			triggerFinalQuality( );
		}
		updateRequest( );
	}

	public void updateRequest( ) {
		if (!isVisible( )) return;

		if (updateDestination != null) {
			// Each request is a new event that carries this renderer as its payload.
			IEvent e = man.createEvent( eventRenUpdate );
			e.setPayload( this );
			e.setDestination( updateDestination, null );
			e.sendAsync( );
		}
	}

	public void setUpdatePath( String path ) {
		// Builds a static destination from a template update event; it replaces any earlier
		// destination.
		updateDestination = man.createStatic( man.createEvent( eventRenUpdate ), path );
	}

	public void processChildrenParams( int idx, Map<String, Object> params, Object ... args ) {
		//re-implement by children.
	}

	/**
	 * The size is stored and forwarded first, then a container with other dimensions is released,
	 * so the next paint allocates one of the new size.
	 */
	public void setSize( int width, int height, JSONObject info ) {
		wi = width;
		hi = height;
		next.setSize( width, height, info );

		synchronized (this) {
			if (cont != null) {
				if (cont.getWidth( ) != wi || cont.getHeight( ) != hi) {
					pool.release( cont );
					cont = null;
				}
			}
		}
	}

	public IFrameable createFrameable( int width, int height ) {
		return next.createFrameable( width, height );
	}

	public void set( IUpstream before ) {
		//unused
	}

	public int getUpdatePixTicket( ) {
		// next is copied to a local so that the null check and the call see the same stage; -1
		// means no stage is attached yet.
		IDownstream _next = next;
		if (_next == null) return -1; 
		return _next.getUpdatePixTicket( );
	}

	public int getUpdateMetaTicket( ) {
		IDownstream _next = next;
		if (_next == null) return -1;
		return _next.getUpdateMetaTicket( );
	}

	public int getStatePixTicket( ) {
		IDownstream _next = next;
		if (_next == null) return -1;
		return _next.getStatePixTicket( );
	}

	public int getStateMetaTicket( ) {
		IDownstream _next = next;
		if (_next == null) return -1;
		return _next.getStateMetaTicket( );
	}

	public boolean isRepresent( ) {
		IDownstream _next = next;
		if (_next == null) return true;
		return _next.isRepresent( );
	}

	public ITrafoStackProvider getTrafoStackProvider( ) {
		IDownstream _next = next;
		if (_next == null) return null;
		return _next.getTrafoStackProvider( );
	}

	public IRendererStateProvider getRendererStateProvider( ) {
		IDownstream _next = next;
		if (_next == null) return null;
		return _next.getRendererStateProvider( );
	}

	public void handleEvent( IEvent event, IUndoInfo undo, IResultInfo result ) {
		if (event.getEventId( ) == eventRenditionSize) {
			// The payload is JSON with integer "w" and "h", and the whole object is passed on as
			// size info.
			JSONObject size = (JSONObject) event.getPayload( );
			setSize( size.getInt( "w" ), size.getInt( "h" ), size );
		}else if (event.getEventId( ) == eventPrepareShutDown) {
			// Only the next stage is finished here; this head stays registered.
			next.finish( );
		}else if (event.getEventId( ) == eventLogging) {
			System.out.println( (Object) event.getPayload( ) );
		}else if (event.getEventId( ) == eventRenAccess) {
			// Adds this renderer under its id, but only when the caller supplied a result
			// collector.
			if (result != null) {
				result.put( rendererId, this );
			}
		}else if (event.getEventId( ) == eventBorderUpdate) {
			updateRequest( );
		}else if (event.getEventId( ) == eventRenQuality) {
			Quality q = Quality.resolve( (String) (event.getPayload( )) );
			// The trigger fires only when leaving Never: Never to Final arms a lossless rendition
			// and updates if visible, while Final to Always only switches the mode.
			boolean trigger = 
				(this.quality == Quality.Never) && (q == Quality.Always || q == Quality.Final); 
			this.quality = q;
			if (trigger) {
				triggerFinalQuality( );
				if (isVisible( )) {
					updateRequest( );
				}
			}
		}else{
			// Any other event goes to the next stage under the paint lock.
			synchronized (syncInteraction) {
				next.handleEvent( event, undo, result );
			}
		}

		// This runs after every event, including those handled above, and it checks the quality as
		// it stands after any change.
		if (quality == Quality.Final && 
				(event.getDiscardInfo( ) == EventDiscardInfo.End || event.getDiscardInfo( ) == EventDiscardInfo.Single)) {

			triggerFinalQuality( );
			if (isVisible( )) {
				updateRequest( );
			}
		}
	}

	private void triggerFinalQuality( ) {
		// Subclasses read and clear the flag when encoding, and the quality ticket on the next
		// stage is raised alongside it.
		triggerFinalQuality = true;
		next.incQualityTicket( );
	}

	public void handleUndoEvent( IEvent event, IUndoInfo undo, IResultInfo result ) {
		next.handleUndoEvent( event, undo, result );
	}

	/**
	 * Each instance has its own discard control, returned by provideAccessControl.
	 */
	protected IDiscardControl discard = EventManager.createDiscardControl( );

	public IDiscardControl provideAccessControl( ) { return discard; }

	public void setPerformanceTarget( IPerformanceTarget perf ) {
		this.perf = perf;
	}

}
