/*
 * Neuro tile that adds nothing beyond the shared tile base.
 */
package com.dalvelia.ui.gwtk.neuro;

import com.dalvelia.ui.WidgetDescr;

public class GwtkNeuroTrendTileWidget extends GwtkNeuroTileWidget {

    public GwtkNeuroTrendTileWidget(WidgetDescr descr) {
        super(descr);
    }
}
