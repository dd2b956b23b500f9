package com.dalvelia.renderer;

import org.json.JSONObject;

/**
 * A stage of a view's renderer chain: head, mid stages and tail, linked by
 * {@code up.add(down)} and {@code down.set(up)}.
 */
public interface IRenderer {

	String getRendererId();

	int getIndex();

	int getDisplaySetNr();

	String getChannel();

	/** Starts loading what the state needs; the answer tells when it is there. */
	ILoadCompletedSync setState(int state);

	void finish();

	void paint(RenderingContent renContent);

	/**
	 * EmptyRenderer stores the size and wakes the threads in waitForSizeSet.
	 */
	void setSize(int width, int height, JSONObject info);

	void setVisible(boolean visible);

	boolean isVisible();

	/**
	 * A tail forwards the request to the stage above it.
	 */
	void updateRequest();
}
