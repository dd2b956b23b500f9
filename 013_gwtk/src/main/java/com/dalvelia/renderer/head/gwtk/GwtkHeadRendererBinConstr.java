/*
 * Factory that builds binary-publishing heads from the parameters parsed by the base factory.
 */
package com.dalvelia.renderer.head.gwtk;

public class GwtkHeadRendererBinConstr extends GwtkHeadRendererConstr {

	protected GwtkHeadRenderer create( int id, int dsNr, int idx, String chan, GwtkHeadRenderer.Quality quality ) {
		return new GwtkHeadRendererBin( id, dsNr, idx, chan, quality );
	}

}
