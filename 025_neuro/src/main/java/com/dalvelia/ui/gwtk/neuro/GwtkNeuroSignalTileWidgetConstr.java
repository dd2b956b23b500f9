/*
 * Builds a signal tile and attaches the descriptor's renderer entry when one is present, which
 * also stores its id in the descriptor. Without that entry the tile has no renderer.
 */
package com.dalvelia.ui.gwtk.neuro;

import com.dalvelia.renderer.IUpstream;
import com.dalvelia.ui.IWidget;
import com.dalvelia.ui.IWidgetConstr;
import com.dalvelia.ui.WidgetDescr;

public class GwtkNeuroSignalTileWidgetConstr implements IWidgetConstr {
    
    public IWidget createWidget(WidgetDescr descr) {
        GwtkNeuroSignalTileWidget tile = new GwtkNeuroSignalTileWidget(descr);
        IUpstream up = (IUpstream) descr.get("renderer");
        if (up != null) {
            tile.setRenderer(up);
        }
        return tile;
    }
}
