package com.dalvelia.ui.gwtk.container;

import com.dalvelia.ui.IWidget;
import com.dalvelia.ui.WidgetDescr;

/**
 * A widget that holds others; built from its descriptor, with style flags.
 */
public class GwtkContainerWidget implements IWidget {

	/**
	 * The descriptor the widget was built from.
	 */
	protected final WidgetDescr descr;

	public GwtkContainerWidget(WidgetDescr descr) {
		// Style flags default to 0.
		this(descr, 0L);
	}

	public GwtkContainerWidget(WidgetDescr descr, long style) {
		this.descr = descr;
	}

	/** The container itself has nothing to start. */
	@Override
	public void start() {
	}

	/** The container itself has nothing to finish. */
	@Override
	public void finish() {
	}
}
