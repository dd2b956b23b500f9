package com.dalvelia.renderer.img.svs;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.renderer.IImageSetHandler;
import com.dalvelia.renderer.interaction.IInteractionHandler;
import com.dalvelia.renderer.trafo.TrafoStack;

import java.awt.Graphics2D;
import java.util.Map;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.dcm4che2.data.DicomObject;
import org.json.JSONObject;

/**
 * Image set handler for SVS.
 */
public class ImageSetHandlerSVS implements IImageSetHandler {
    /** Event id renderer dirty. */
    final protected static int eventRendererDirty = EventManager.getEventId( "rendererDirty");
    /** pixel ticket */
    protected int pixTicket = 0;

    /**
     * Handles an event which might change the state.<br>
     * Do not chain up for processing the outputs of sub-methods like pixel handlers.  Just implement them to react on changes of the derived states.
     *
     * @param event - event to handle
     * @param undo  - inverse operation to prepare undo of operation that is performed
     * @param UI    - UI results like an active dialog to invoke
     * @return update state
     */
    @Override
    public IInteractionHandler.Update handleEvent( IEvent event, IUndoInfo undo, IResultInfo UI) {
        // Only the renderer-dirty event bumps the background pixel ticket, so a changed ticket is
        // what tells the view to repaint; every other event leaves the state untouched.
        if (event.getEventId() == eventRendererDirty) {
            this.pixTicket++;
            return IInteractionHandler.Update.Single;
        } else
            return IInteractionHandler.Update.None; // nothing to change
    }

    /**
     * gets the current state meta information ticket.<br>
     * If the content of the get{Pixel|Meta|Overlay} methods change anything without
     * having had a handled event, this ticket has to be increased. If not, the view
     * does not get updated! No plausibility check is done, use wisely.
     *
     * @return state ticket
     */
    @Override
    public int getStateMetaTicket() {
        // Meta information never changes for this handler, so the ticket stays constant at zero.
        return 0;
    }

    /**
     * Static group handler: no meta entries are added, the passed object is left as is.
     */
    @Override
    public void meta( JSONObject meta) {
        // nothing extra for a group(static) handler
    }

    /**
     * gets the current state background pixel ticket.<br>
     * If the content of the get{Pixel|Meta|Overlay} methods change anything without
     * having had a handled event, this ticket has to be increased. If not, the view
     * does not get updated! No plausibility check is done, use wisely.
     *
     * @return state ticket
     */
    @Override
    public int getStatePixBTicket() {
        // Rises once per handled renderer-dirty event; the view compares it with the last seen
        // value to decide on a redraw.
        return this.pixTicket;
    }

    /**
     * gets the current state foreground pixel ticket.<br>
     * If the content of the get{Pixel|Meta|Overlay} methods change anything without
     * having had a handled event, this ticket has to be increased. If not, the view
     * does not get updated! No plausibility check is done, use wisely.
     *
     * @return state ticket
     */
    @Override
    public int getStatePixFTicket() {
        // There is no foreground layer, so this ticket never changes.
        return 0;
    }

    /**
     * Painting is left to the resampler; this handler draws nothing on top.
     */
    @Override
    public void paint( Graphics2D gc, JSONObject render, Map<TrafoStack, TrafoStack> stacks, Map<String, Object> found, int scrnWi, int scrnHi) {
        // not needed
    }

    /**
     * No asynchronous setup exists, so the handler is ready as soon as it is constructed.
     */
    @Override
    public boolean isInitDone() {
        return true;
    }

    /**
     * Temporary free resources if noticed by caller of memory shortage.<br>
     * This service is mostly used for the image handlers.
     */
    @Override
    public void shrink() {
        // do nothing, not even caches are used
    }

    /**
     * indicates that resources are about to be disowned.<br>
     * The interface of the components must be usable afterwards.<br>
     * For cleanup access to external components.
     */
    @Override
    public void finish() {
    }

    /**
     * The resampler fills the pixels; no further work is done here.
     */
    @Override
    public void resample( int[] dest, int destOffset, int destWi, int destHi, int srcWi, int srcHi, Point3d origin, Vector3d colV, Vector3d rowV, Vector3d normalV) {
        // nothing extra to do, pixel handler already done what is needed
    }

    /**
     * Secondary captures get no SVS-specific additions.
     */
    @Override
    public void secondaryCapture( DicomObject secCaptObj, Map<String, Object> params) {
        // nothing extra to do
    }
}
