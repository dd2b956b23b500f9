/*
 * Renders a WhiteboardMarkup. meta2d adds an overlay entry carrying the markup uid. paint2d maps
 * each stored patient-space point to display coordinates and joins consecutive points of a stroke
 * with 3-pixel lines in the client's color. paint3d draws the same way.
 */
package com.dalvelia.markup.collab.markup.whiteboard;

import com.dalvelia.markup.basic.InteractiveMarkupVisual;
import com.dalvelia.markup.sc.StateMapper;
import com.dalvelia.renderer.trafo.TrafoStack;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.util.Iterator;
import java.util.Map;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import org.json.JSONArray;
import org.json.JSONObject;

public class WhiteboardMarkupVisual extends InteractiveMarkupVisual<WhiteboardMarkup>
{
	protected TrafoStack tStackRen;

	public WhiteboardMarkupVisual(WhiteboardMarkup markup, TrafoStack tStackRenderer)
	{
		super(markup);
		this.tStackRen = tStackRenderer;
	}

	@Override
	public void meta2d(JSONObject content)
	{
		JSONArray overlays = assureContainer(content);
		JSONObject wbOvl = new JSONObject();
		overlays.put(wbOvl);
		wbOvl.put("type", "markup.whitebrd");
		wbOvl.put("id", Integer.toString(markup.getUid()));
	}

	@Override
	public void paint2d(Graphics2D gc, JSONObject content, Map<TrafoStack,TrafoStack> trafoMap, Map<String,Object> params, int xDisplace, int yDisplace)
	{
		// The stored stack is mapped through trafoMap before its patient-to-display matrix is
		// taken.
		TrafoStack tStackRenderer = StateMapper.mapTrafoStack(trafoMap, tStackRen);

		Matrix4d pa2di = tStackRenderer.getPatientToDisplay();
		Point3d scr = new Point3d();

		gc.setStroke(new BasicStroke(3.0f));

		Iterator<Whiteboard.Drawings> itrDrw = markup.getContent().getDrawings();
		while(itrDrw.hasNext())
		{
			Whiteboard.Drawings draws = itrDrw.next();
			gc.setColor(draws.col);

			Iterator<Whiteboard.Drawing> itrLin = draws.drawings.iterator();
			while(itrLin.hasNext())
			{
				// Integer.MAX_VALUE marks that no previous point exists, so the first point is
				// only remembered and a one-point stroke draws nothing.
				int x = Integer.MAX_VALUE;
				int y = 0;

				Iterator<Point3d> itrPts = itrLin.next().pts.iterator();
				while(itrPts.hasNext())
				{
					Point3d pt = itrPts.next();
					scr.set(pt.x,pt.y,pt.z);
					pa2di.transform(scr);
	
					// stop at points that are off the display plane
					if(Math.abs(scr.z)>1.0E-4)
					{
						// A display z beyond 1.0E-4 means the point is off the shown plane, and
						// the rest of that stroke is skipped, not just this point.
						break;
					}
					
					if(x!=Integer.MAX_VALUE)
					{
						gc.drawLine(x, y, (int)scr.x, (int)scr.y);
					}
					x = (int)scr.x;
					y = (int)scr.y;
				}
			}
		}
	}

	@Override
	public void paint3d(Graphics2D gc, JSONObject content, Map<TrafoStack,TrafoStack> trafoMap, Map<String,Object> params, int xDisplace, int yDisplace)
	{
		this.paint2d(gc, content, trafoMap, params, xDisplace, yDisplace);
	}
}
