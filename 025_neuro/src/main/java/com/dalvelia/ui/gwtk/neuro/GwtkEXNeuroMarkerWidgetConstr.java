/*
 * Factory that wraps each descriptor in a new GwtkEXNeuroMarkerWidget and does no further setup.
 */
package com.dalvelia.ui.gwtk.neuro;

import com.dalvelia.ui.IWidget;
import com.dalvelia.ui.IWidgetConstr;
import com.dalvelia.ui.WidgetDescr;

public class GwtkEXNeuroMarkerWidgetConstr implements IWidgetConstr {
	
	public IWidget createWidget(WidgetDescr descr) {
        return new GwtkEXNeuroMarkerWidget(descr);
    }
	
}
