package com.dalvelia.renderer;

import com.dalvelia.event.IEventHandler;
import com.dalvelia.renderer.state.IRendererStateProvider;
import com.dalvelia.renderer.trafo.ITrafoStackProvider;

/**
 * A stage with a stage above it; it receives the events the chain does not handle itself. The
 * tickets change with what the stage would paint.
 */
public interface IDownstream extends IRenderer, IEventHandler {

	void set(IUpstream before);

	int getUpdatePixTicket();

	int getUpdateMetaTicket();

	int getStatePixTicket();

	int getStateMetaTicket();

	boolean isRepresent();

	IFrameable createFrameable(int width, int height);

	/** The next paint must be of final quality. */
	default void incQualityTicket() {
	}

	default ITrafoStackProvider getTrafoStackProvider() {
		// Without an override a stage has no provider, so callers must allow null.
		return null;
	}

	default IRendererStateProvider getRendererStateProvider() {
		return null;
	}
}
