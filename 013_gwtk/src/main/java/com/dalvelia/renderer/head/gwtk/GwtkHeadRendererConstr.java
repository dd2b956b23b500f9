/*
 * Creates renderer heads from a parameter map: each call takes the next id from a counter, reads
 * the display-set number from the "ds" DICOM object, the index (0 when absent), the channel and
 * the quality name, and passes them to the subclass's create.
 */
package com.dalvelia.renderer.head.gwtk;

import com.dalvelia.renderer.IRenderer;
import com.dalvelia.renderer.IRendererConstr;
import com.dalvelia.renderer.IUpstream;

import java.util.Map;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public abstract class GwtkHeadRendererConstr implements IRendererConstr {

	protected int idCounter = 0;

	public GwtkHeadRendererConstr( ) {
	}

	public IRenderer createRenderer( IUpstream pre, Map<String, Object> params, Object ... args ) {
		int id;
		// The counter is incremented under a lock, so concurrent calls get distinct ids.
		synchronized (this) { id = idCounter++; }

		DicomObject dcm = (DicomObject) params.get( "ds" );
		int dsNr = dcm.getInt( Tag.DisplaySetNumber );
		int idx = params.containsKey( "idx" ) ? ((Integer) params.get( "idx" )) : 0;
		String chan = (String) params.get( "chan" );
		// A missing "quality" entry resolves to Never.
		GwtkHeadRenderer.Quality quality = GwtkHeadRenderer.Quality.resolve( (String) params.get( "quality" ) );

		return create( id, dsNr, idx, chan, quality );
	}

	protected abstract GwtkHeadRenderer create( int id, int dsNr, int idx, String chan, GwtkHeadRenderer.Quality quality );

}
