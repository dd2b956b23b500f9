/*
 * Container widget that, while started, keeps two event mappers for one data set registered with
 * the event manager under a front and a back path on the widget's channel, and keeps its
 * navigation handler active. Start first drops any mappers from an earlier start and then
 * registers new ones before the container starts. Finish undoes this after the container finishes.
 */
package com.dalvelia.ui.gwtk.neuro;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;
import com.dalvelia.ui.INaviHandlerProvider;
import com.dalvelia.ui.LinkedDSMapper;
import com.dalvelia.ui.WidgetDescr;
import com.dalvelia.ui.gwtk.container.GwtkContainerWidget;
import com.dalvelia.ui.navi.NavigationHandler;

import java.util.ArrayList;
import java.util.List;

/***
 * The DS marker widget registers linked DS mappers for the front and back layers
 * of its data set, forwarding the "rendererDirty" event on the widget's channel.
 */
public class GwtkEXNeuroMarkerWidget extends GwtkContainerWidget implements INaviHandlerProvider {
	
	/**
	 * Filled by start and emptied by unregister, so a second start does not leave the first pair
	 * registered.
	 */
	protected List<IEventHandlerProvider<IEventHandler>> mappers= new ArrayList<IEventHandlerProvider<IEventHandler>>();
	protected NavigationHandler naviHan;
	
	public GwtkEXNeuroMarkerWidget(WidgetDescr descr) {
        super(descr, 6L);
		naviHan = (NavigationHandler) descr.get("naviHan"); 
    }
	
	public NavigationHandler getNaviHandler() {
	    return naviHan;
	}
	
	public void start() {
		unregister();

		naviHan.activate();

        EventManager man= EventManager.getInstance();

        String chan= (String) descr.get("chan");
        // The descriptor must hold dsNr as an Integer, because a missing entry fails on unboxing.
        int dsNr= (Integer) descr.get("dsNr");

        LinkedDSMapper mapperFront= LinkedDSMapper.createMapper(dsNr, null, new int[] { EventManager.getEventId("rendererDirty") }, null, ".front", chan);
        mappers.add(mapperFront);
        // For example, chan "a" and dsNr 3 give the path ch.a.ui.ds.3.front.
        man.register(mapperFront, "ch."+chan+".ui.ds." + dsNr + ".front");

        LinkedDSMapper mapperBack= LinkedDSMapper.createMapper(dsNr, null, new int[] { EventManager.getEventId("rendererDirty") }, null, ".back", chan);
        mappers.add(mapperBack);
        man.register(mapperBack, "ch."+chan+".ui.ds." + dsNr + ".back");
        
		// The container starts only after both mappers are registered.
		super.start();
    }
	
	public void finish() {
		super.finish();
		
		unregister();
		    
		naviHan.deactivate();
	}
	
	protected void unregister() {
        EventManager man= EventManager.getInstance();
		
		for(int i=0; i<mappers.size(); i++) {
			man.unregister(mappers.get(i));
		}
		mappers.clear();
    }
	
}
