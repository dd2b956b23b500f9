/*
 * Turns pointer input on a display set into whiteboard markup events, each sent synchronously to
 * "markup.handler". handleSingle toggles the scope's whiteboard, deleting the first
 * WhiteboardMarkup found or creating one if none exists. start and progress send each position as
 * a patient-space point for the overlay and client named in the payload. end sends the same ids
 * with a null point to close the stroke.
 */
package com.dalvelia.markup.collab.interaction.whiteboard;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.markup.collab.markup.whiteboard.WhiteboardMarkup;
import com.dalvelia.markup.markups.IMarkup;
import com.dalvelia.renderer.interaction.IInteractionHandler;
import com.dalvelia.renderer.interaction.InteractionHandler;
import com.dalvelia.renderer.trafo.TrafoStack;

import java.util.List;

import javax.vecmath.Point3d;

import org.json.JSONObject;

public class WhiteboardHandler extends InteractionHandler
{
	protected static final int eventQueryMarkups = EventManager.getEventId("queryMarkups");
	protected static final int eventCreateMarkup = EventManager.getEventId("createMarkup");
	protected static final int eventDeleteMarkup = EventManager.getEventId("deleteMarkup");

	protected static final int eventModifyMarkup = EventManager.getEventId("modifyMarkup");

	protected int dsNr;
	protected TrafoStack tStack;
	protected boolean represent;
	protected String scope;

	public WhiteboardHandler(int dsNr, TrafoStack tStack, boolean represent, String chan)
	{
		this.dsNr = dsNr;
		this.tStack = tStack;
		this.represent = represent;
		// Query and creation share this scope, so the toggle finds its own whiteboard; e.g.
		// channel "a" and display set 2 give "ch.a.ds.2.markup".
		this.scope = "ch."+chan+".ds."+dsNr+".markup";
	}

	protected IInteractionHandler.Update handleSingle(JSONObject o)
	{
		// Only a handler whose renderer represents the display set toggles markups.
		if(!represent)
		{
			return IInteractionHandler.Update.None;
		}

		// fetch the markups of this scope
		IEvent queryMarkupEvent = EventManager.getInstance().createEvent(eventQueryMarkups);
		queryMarkupEvent.setPayload(scope);
		queryMarkupEvent.setDestination(null, "markup.handler");
		IResultInfo query = queryMarkupEvent.sendSync();

		@SuppressWarnings("unchecked")
		List<IMarkup> markups = (List<IMarkup>)query.get("markuphandler");

		IMarkup found = null;
		if(markups!=null)
		{
			// The loop condition stops at the first WhiteboardMarkup; a null result list counts as
			// none found and leads to creation.
			for(int m=0;(m<markups.size())&&(found==null);m++)
			{
				IMarkup markup = markups.get(m);
				if(markup instanceof WhiteboardMarkup)
				{
					found = markup;
				}
			}
		}

		if(found==null)
		{
			// create the markup
			IEvent createMarkupEvent = EventManager.getInstance().createEvent(eventCreateMarkup);
			// Array order matters: WhiteboardMarkupConstr reads the TrafoStack at index 2 and the
			// scope at index 3.
			createMarkupEvent.setPayload(new Object[]{"Markup.Whiteboard", dsNr, tStack, scope});
			createMarkupEvent.setDestination(null, "markup.handler");
			createMarkupEvent.sendSync();
		}
		else
		{
			// delete the markup
			IEvent deleteMarkupEvent = EventManager.getInstance().createEvent(eventDeleteMarkup);
			deleteMarkupEvent.setPayload(found);
			deleteMarkupEvent.setDestination(null, "markup.handler");
			deleteMarkupEvent.sendSync();
		}
		return IInteractionHandler.Update.None;
	}

	@Override
	public IInteractionHandler.Update start(int xCoord, int yCoord, String payload)
	{
		// payload is "<overlay id>_<client id>"
		int idxSep = payload.indexOf("_");
		// E.g. "12_3" gives overlay 12 and client 3; without an underscore substring throws, and
		// non-numeric parts throw NumberFormatException.
		int ovlId = Integer.parseInt(payload.substring(0,idxSep));
		int cltId = Integer.parseInt(payload.substring(idxSep+1));

		Point3d patCoord = new Point3d(xCoord,yCoord,0);
		// Local space to display, then display to patient space; the visual maps points back with
		// patient-to-display when painting.
		tStack.getLocalSpaceTrafo().getLocalToDisplay().transform(patCoord);
		tStack.getDisplayToPatient().transform(patCoord);

		IEvent mod = EventManager.getInstance().createEvent(eventModifyMarkup);
		mod.setPayload(new Object[]{ovlId, cltId, patCoord});
		mod.setDestination(null, "markup.handler");
		mod.sendSync();

		return IInteractionHandler.Update.None;
	}

	@Override
	public IInteractionHandler.Update progress(int xCoord, int yCoord, String payload)
	{
		int idxSep = payload.indexOf("_");
		int ovlId = Integer.parseInt(payload.substring(0,idxSep));
		int cltId = Integer.parseInt(payload.substring(idxSep+1));

		Point3d patCoord = new Point3d(xCoord,yCoord,0);
		tStack.getLocalSpaceTrafo().getLocalToDisplay().transform(patCoord);
		tStack.getDisplayToPatient().transform(patCoord);

		IEvent mod = EventManager.getInstance().createEvent(eventModifyMarkup);
		mod.setPayload(new Object[]{ovlId, cltId, patCoord});
		mod.setDestination(null, "markup.handler");
		mod.sendSync();

		return IInteractionHandler.Update.None;
	}

	@Override
	public IInteractionHandler.Update end(String payload)
	{
		int idxSep = payload.indexOf("_");
		int ovlId = Integer.parseInt(payload.substring(0,idxSep));
		int cltId = Integer.parseInt(payload.substring(idxSep+1));

		IEvent mod = EventManager.getInstance().createEvent(eventModifyMarkup);
		// A null point is what WhiteboardMarkup.modify reads as the end of the client's current
		// stroke.
		mod.setPayload(new Object[]{ovlId, cltId, null});
		mod.setDestination(null, "markup.handler");
		mod.sendSync();

		return IInteractionHandler.Update.None;
	}

}
