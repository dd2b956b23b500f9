/*
 * Factory that builds image-encoding heads from the parameters parsed by the base factory.
 */
package com.dalvelia.renderer.head.gwtk;

public class GwtkHeadRendererImgConstr extends GwtkHeadRendererConstr {

	protected GwtkHeadRenderer create( int id, int dsNr, int idx, String chan, GwtkHeadRenderer.Quality quality ) {
		return new GwtkHeadRendererImg( id, dsNr, idx, chan, quality );
	}

}
