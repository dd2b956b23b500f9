/*
 * Base for the neuro tiles. Each tile registers itself as an event handler on its channel's
 * neuro.ui path as soon as it is constructed, and it keeps an optional renderer that screen
 * capture and size queries delegate to. Finish closes the renderer and unregisters the handler.
 * Both event handlers do nothing here, so a subclass reacts to events only by overriding them.
 */
package com.dalvelia.ui.gwtk.neuro;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.renderer.IRenderer;
import com.dalvelia.renderer.IUpstream;
import com.dalvelia.ui.IIbxTileWidget;
import com.dalvelia.ui.WidgetDescr;
import com.dalvelia.ui.gwtk.container.GwtkContainerWidget;
import com.dalvelia.ui.sc.IbxTileWidget;

import java.util.Map;

public abstract class GwtkNeuroTileWidget extends GwtkContainerWidget implements IIbxTileWidget, IEventHandler {
    /**
     * Stays null until setRenderer runs, and screenCapture and determineSize pass it on as it is.
     */
    protected IRenderer ren;
    protected IEventHandlerProvider<GwtkNeuroTileWidget> prov;
    
    public GwtkNeuroTileWidget(WidgetDescr descr) {
        super(descr);    
        String chan= (String) descr.get("chan");
        this.prov = EventManager.createEventHandlerProvider(this);
        // Registration happens in the constructor, so every tile receives events until finish
        // runs. For example, chan "a" gives the path ch.a.neuro.ui.
        EventManager.getInstance().register(this.prov, "ch."+chan+".neuro.ui");
    }
    
    public void setRenderer(IUpstream ren) {
        this.ren = ren;
        descr.put("renId", ren.getRendererId());
    }
    
    public IRenderer getRenderer() {
        return ren;
    }
    
    public void finish() {
        if (this.ren != null) {
            this.ren.finish();
        }
        if (this.prov != null) {
            EventManager.getInstance().unregister(this.prov);
        }
    }
    
    public Map<String, Object> screenCapture(Map<String, Object> params) {
        return IbxTileWidget.screenCapture(this.ren, params);
    }
    
    public int[] determineSize() {
        return IbxTileWidget.determineSize(this.ren);
    }
    
    public IDiscardControl provideAccessControl() {
        return null;
    }
    
    public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
        
    }
    
    public void handleUndoEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
        
    }
}
