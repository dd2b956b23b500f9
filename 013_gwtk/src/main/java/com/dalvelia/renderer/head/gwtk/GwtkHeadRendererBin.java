/*
 * Paints without a graphics context: the next stage fills the rendering content, and any binary it
 * leaves is published and the reference cached, so a paint that produces neither binary nor
 * reference reuses the cached one.
 */
package com.dalvelia.renderer.head.gwtk;

import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.RenditionPublish;

public class GwtkHeadRendererBin extends GwtkHeadRenderer {

	protected String jsonImg, json;

	public GwtkHeadRendererBin( int id, int dsNr, int idx, String chan, Quality quality ) {
		super( id, dsNr, idx, chan, quality );
	}

	protected void paintSafe( RenderingContent renContent ) {
		renContent.gc = null;
		try{
			next.paint( renContent );

			if (renContent.jsonImg == null) {
				if (renContent.binary != null) {
					jsonImg = renContent.jsonImg = RenditionPublish.publish( man, renContent.binary, renContent.binary.length );
				}else{
					renContent.jsonImg = jsonImg;
				}
			}else{
				// An empty reference from the next stage clears the result rather than reusing the
				// cache.
				if (renContent.jsonImg.equals( "" )) {
					renContent.jsonImg = null;
				}
			}

		}catch (Throwable th) {
			th.printStackTrace( );
		}
	}

}
