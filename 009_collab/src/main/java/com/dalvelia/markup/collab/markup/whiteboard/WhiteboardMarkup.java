/*
 * Wraps one Whiteboard and feeds it client points. A non-null point extends the client's stroke
 * and raises the pixel ticket, while a null point ends the stroke without raising it.
 */
package com.dalvelia.markup.collab.markup.whiteboard;

import com.dalvelia.markup.basic.InteractiveMarkup;
import com.dalvelia.markup.layer.IMarkupLayer;
import com.dalvelia.markup.markups.IMarkupVisual;
import com.dalvelia.renderer.IRenderer;
import com.dalvelia.renderer.patientspace.PatientSpaceTrafo;
import com.dalvelia.renderer.trafo.TrafoStack;

import javax.vecmath.Point3d;

import org.json.JSONObject;

public class WhiteboardMarkup extends InteractiveMarkup
{
	protected Whiteboard wb;

	public WhiteboardMarkup(int uid, String scope, PatientSpaceTrafo pTrafo, IMarkupLayer layer)
	{
		super(uid, scope, pTrafo, layer);
		wb = new Whiteboard();
	}

	@Override
	public IMarkupVisual createVisual(IRenderer renderer, TrafoStack tStack)
	{
		return new WhiteboardMarkupVisual(this, tStack);
	}

	public Whiteboard getContent()
	{
		return wb;
	}

	public void modify(int clientId, Point3d point)
	{
		if(point!=null)
		{
			wb.addPoint(clientId, point);

			// modifications invalidate the markup
			ticket++;
		}
		else
		{
			wb.endDrawing(clientId);
		}
	}

	@Override
	public int getStatePixTicket()
	{
		return ticket;
	}

	@Override
	public int getStateMetaTicket()
	{
		// Constant 0: point changes raise only the pixel ticket, and the overlay entry from meta2d
		// carries only the uid, not the points.
		return 0;
	}

	@Override
	public void action(int xPos, int yPos, JSONObject payload)
	{
		// nothing to do
	}
}
