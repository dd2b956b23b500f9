/*
 * Renders a structured report, which comes from a DICOM instance or, when the instance is null,
 * from the document source passed as "sr.src". meta() turns the report into HTML and appends it as
 * a "markup.report" overlay to the rendering content's JSON, while subclasses supply convert() to
 * deliver the image. handleEvent reacts to "rendererDirty" by comparing the combined state ticket
 * with repTicket and requests an update only when the ticket has grown. doSecondaryCapture fills
 * in a default size and delegates to SecondaryCapture.
 */
package com.dalvelia.renderer.tail.sr;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.renderer.ContextMenuInfo;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.base.EmptyRenderer;
import com.dalvelia.renderer.gui.ButtonDescFactory;
import com.dalvelia.renderer.sr.formatter.SRCreator;
import com.dalvelia.renderer.tail.sr.internal.SecondaryCapture;
import com.dalvelia.sr.source.SRDocumentSource;
import com.dalvelia.utils.Base64;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Map;

import org.dcm4che2.data.DicomObject;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SRRenderer extends EmptyRenderer {
	/**
	 * Resolved once by name and compared against incoming event ids in handleEvent.
	 */
	protected static final int eventRendererDirty = EventManager.getEventId( "rendererDirty" );
	
	protected IInstance instance;
	protected SRDocumentSource srSource;

	/**
	 * Highest state ticket for which an update was already requested, so a dirty event only
	 * triggers an update when the ticket exceeds it.
	 */
	protected int repTicket = 0;
	
	public SRRenderer( final Map<String, Object> params, final IInstance inst ){
		super( params );
		instance = inst;
		// When an instance is given, srSource stays null, and meta() and doSecondaryCapture() read
		// from the instance instead.
		if( instance == null ) srSource = (SRDocumentSource) params.get( "sr.src" );
		final String chan = (String) params.get( "chan" );
		createImageSetHandlers( null, null, this, chan );		
	}

	@Override
	public int getStateMetaTicket(){
		final int superStateMetaTicket = super.getStateMetaTicket();
		// The source's update ticket is added so a change in the document raises the ticket, e.g.
		// super ticket 3 plus source ticket 2 gives 5, and an update to 3 gives 6.
		return srSource != null ? srSource.getUpdateTicket() + superStateMetaTicket : superStateMetaTicket;
	}

	@Override
	public void handleEvent( final IEvent event, final IUndoInfo undo, final IResultInfo result ){
		if( event.getEventId() == eventRendererDirty ){
			// Locking makes the check and the update of repTicket one step, so concurrent dirty
			// events cannot both request an update for the same ticket.
			synchronized( this ){
				final int ticket = getStateMetaTicket();
				// Events arriving with an unchanged state ticket are ignored, which avoids
				// repeated updates.
				if( repTicket < ticket ){
					repTicket = ticket;
					updateRequest();
				}
			}
		}
		else super.handleEvent( event, undo, result );
	}

	/**
	 * Ignores the content, size and displacement arguments and paints the whole image white.
	 */
	public void resample( final BufferedImage img , final RenderingContent renContent, final int width, final int height, final int xDisplace, final int yDisplace ) {
		final Graphics2D gc = (Graphics2D) img.getGraphics();
		gc.setBackground( Color.white );
		gc.fillRect( 0, 0, img.getWidth(), img.getHeight() );
	}

	protected synchronized void meta( final RenderingContent renContent ){
		// The JSON object and its "ovls" array are created only if missing, so overlays added
		// earlier are kept and each call appends one more.
		if( renContent.json == null ) renContent.json = new JSONObject();
		final JSONObject content = renContent.json;
		JSONArray overlays = content.optJSONArray( "ovls" );
		if( overlays == null ){
			overlays = new JSONArray();
			content.put( "ovls", overlays );
		}
		final JSONObject repOvl = new JSONObject();
		overlays.put( repOvl );
		// The DICOM report comes from the instance when present, otherwise from the source's
		// current SR.
		final DicomObject dcmSR = instance != null ? instance.getDicomObject(): srSource.getSR().getDicomObject();
		final SRCreator srCreator = new SRCreator( dcmSR, SRCreator.ContentType.HTML_BODY_CONTENT );
		final String srHtml = srCreator.convert();
		String srStyle = "";
		// A style failure is logged and leaves an empty style, so the overlay still carries the
		// HTML.
		try {
			srStyle = srCreator.getStyle();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		repOvl.put( "type", "markup.report" );
		repOvl.put( "id", "5" );
		repOvl.put( "cont", Base64.encodeString( srHtml ) );
		repOvl.put( "style", srStyle + "\n" );
	}
 	
	/**
	 * Does nothing here; the JSON and Swing subclasses override it to deliver the image.
	 */
	protected void convert( final BufferedImage img, final RenderingContent renContent ) {
		
	}

	protected Map<String, Object> doSecondaryCapture( final Map<String, Object> params ) throws Exception {
		final SecondaryCapture sc = new SecondaryCapture( instance != null ? instance : srSource.getSR() );			
		// Waits until the size is known so wi and hi hold the current dimensions before they are
		// used as the default.
		waitForSizeSet();
		if( params.get( "size" ) == null ) params.put( "size", new int[]{ wi, hi } );
		else if( params.get( "size" ) instanceof String ) {
			final String size = (String) params.get( "size" );
			// "original" becomes a width of 1024 with a height of -1; any other string is passed
			// on unchanged.
			if( "original".equals( size ) ) {
				params.put( "size", new int[]{ 1024, -1 } );
			}
		}
		final Map<String, Object> ret = sc.capture( params );
		ret.put( "RenderingMode", "SR" );
		return ret;
	}
	
	protected void fillContextMenu( final IResultInfo result, final ContextMenuInfo menInfo ){
		JSONObject basicSection;
		JSONObject resetSection;
		// The result is shared, so the sections are claimed under its lock; only the caller that
		// creates them goes on to fill them, and an existing "Basic" returns before "Reset" is
		// checked.
		synchronized( result ){
			basicSection = (JSONObject) result.get( "Basic" );
			if( basicSection != null ) return;
			result.put( "Basic", basicSection = new JSONObject() );
			resetSection = (JSONObject) result.get( "Reset" );
			if( resetSection != null ) return;
			result.put( "Reset", resetSection = new JSONObject() );
		}
		resetSection.put( "name", "Reset" );
		final JSONArray resetBtns = ButtonDescFactory.getInstance().createButtons( ihMan, menInfo, this, "sr", "Reset", man.getSessionId() );
		resetSection.put( "btns", resetBtns );
		// "Basic" gets an empty button list, while "Reset" gets the "sr" buttons from the factory.
		basicSection.put( "name", "Basic" );
		final JSONArray basicBtns = new JSONArray();
		basicSection.put( "btns", basicBtns );
	}
}
