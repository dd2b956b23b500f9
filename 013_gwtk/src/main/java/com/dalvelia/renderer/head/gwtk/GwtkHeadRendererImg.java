/*
 * Renders into a pooled image of the head's size, lets the next stage draw on it through its
 * Graphics2D, then encodes and publishes the image. The quality mode picks the format: Never
 * always gives JPEG and Always always gives PNG, while Final gives one PNG each time the trigger
 * is armed and otherwise a JPEG with an orange draft mark. If drawing fails, an error page is
 * drawn and encoded instead. A shared image is published only once it is complete, and it is freed
 * only when the shared content allows.
 */
package com.dalvelia.renderer.head.gwtk;

import com.dalvelia.renderer.JSONResponse;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.RenditionPublish;
import com.dalvelia.renderer.SharedContent;
import com.dalvelia.renderer.font.FontProvider;
import com.dalvelia.renderer.mem.bi.BIContainer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class GwtkHeadRendererImg extends GwtkHeadRenderer {

	protected static final Font qualityFont = FontProvider.getInstance( ).derive( Font.BOLD, 24f );

	public GwtkHeadRendererImg( int id, int dsNr, int idx, String chan, Quality quality ) {
		super( id, dsNr, idx, chan, quality );
	}

	protected BIContainer accessContainer( ) {
		return BIContainer.accessContainer( getMemPool( ), cont, wi, hi, 1 );
	}

	protected void paintSafe( RenderingContent renContent ) {
		// Stored in cont so finish and setSize can release it, and held in a local so the finally
		// block frees into the same container.
		BIContainer cont_ = cont = accessContainer( );
		BufferedImage bi = cont_.alloc( );

		Graphics2D gc = null;
		try{
			gc = renContent.gc = (Graphics2D) bi.getGraphics( );

			next.paint( renContent );
			compress( bi, renContent );
		}catch (Throwable th) {
			th.printStackTrace( );
			try{
				// gc stays null if getting the graphics failed; the error page then draws nothing,
				// and the image is encoded as it is.
				renderErrorPage( gc, th, renContent.json );
				compress( bi, renContent );
			}catch (Throwable th2) {
				th2.printStackTrace( );
			}
		}finally{
			SharedContent shared = renContent.getShared( );
			// Without sharing the image is always freed; with sharing, the shared content decides.
			if (shared == null || shared.doFree( renContent, cont_ )) {
				cont_.free( bi );
			}
			renContent.gc = null;
		}
	}

	protected void renderErrorPage( Graphics2D gc, Throwable th, JSONObject info ) {
		if (gc == null) return;

		gc.setColor( Color.black );
		gc.fillRect( 0, 0, wi, hi );

		gc.setColor( Color.white );
		// For a 512 by 512 image the box spans from (126, 236) and is 260 by 40 pixels.
		gc.drawRect( wi/2 - 130, hi/2 - 20, 260, 40 );

		gc.drawString( "Rendition Failed", wi/2 - 50, hi/2 - 5 );
		gc.setColor( Color.gray );
		gc.drawString( th.toString( ), wi/2 - 120, hi/2 + 15 );

		// info must not be null here, or the call throws and the caller's catch logs the failure.
		info.put( "da2di", JSONResponse.createIdentityMatrix( ) );
		info.put( "di2lo", JSONResponse.createIdentityMatrix( ) );
	}

	protected void compress( BufferedImage bi, RenderingContent renContent ) {
		if (renContent.jsonImg == null) {
			try{
				SharedContent shared = renContent.getShared( );
				// A shared image is published only from the shared image once complete; contents
				// still waiting publish nothing.
				if (shared != null && shared.isShared( renContent, bi )) {
					if (shared.isCompleted( )) {
						shared.publish( compress( shared.getImage( ) ) );
					}
				}else{
					renContent.jsonImg = compress( bi );
				}
			}catch (Throwable th) {
				th.printStackTrace( );
			}
		}else{
			if (renContent.jsonImg.equals( "" )) {
				renContent.jsonImg = null;
			}
		}
	}

	protected String compress( BufferedImage bi ) {
		try{
			if (perf != null) {
				perf.addTimestamp( "sC", System.currentTimeMillis( ) );
			}

			// The initial capacity is a fiftieth of the raw four-byte size, for example 20971
			// bytes for 512 by 512; the stream grows as needed.
			ByteArrayOutputStream output = new ByteArrayOutputStream(
					(bi.getWidth( ) * bi.getHeight( ) * 4) / 50 );

			RenditionPublish.Type imgType = compress( bi, output );
			byte[] jpegBuffer = output.toByteArray( );
			if (perf != null) {
				perf.addTimestamp( "fC", System.currentTimeMillis( ) );
			}

			return RenditionPublish.publish( man, jpegBuffer, jpegBuffer.length, imgType );
		}catch (Throwable th) {
			th.printStackTrace( );
			// On failure the reference stays null.
			return null;
		}
	}

	private RenditionPublish.Type compress( BufferedImage bi, OutputStream output ) throws Exception {
		if (quality == Quality.Never) {
			ImageIO.write( bi, "jpeg", output );
			return RenditionPublish.Type.Jpg;
		}

		if (quality == Quality.Always) {
			ImageIO.write( bi, "png", output );
			return RenditionPublish.Type.Png;
		}

		if (triggerFinalQuality) {
			// Clearing the flag means later renditions are JPEG again until the flag is re-armed.
			triggerFinalQuality = false;
			ImageIO.write( bi, "png", output );
			return RenditionPublish.Type.Png;
		}else{
			// mark the lossy draft rendition
			Graphics2D gc = (Graphics2D) bi.getGraphics( );
			gc.setFont( qualityFont );
			gc.setColor( Color.ORANGE );

			// The "D" sits near the horizontal centre, 10 pixels above the bottom, and a diagonal
			// line strikes through it; it is drawn into the image itself.
			int x = bi.getWidth( ) / 2 - 2;
			int y = bi.getHeight( ) - 10;
			gc.drawString( "D", x, y );
			gc.setStroke( new BasicStroke( 2 ) );
			gc.drawLine( x-4, y+4, x+19, y-24 );

			ImageIO.write( bi, "jpeg", output );
			return RenditionPublish.Type.Jpg;
		}
	}

}
