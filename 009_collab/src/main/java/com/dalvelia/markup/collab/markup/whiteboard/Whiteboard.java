/*
 * Holds freehand strokes grouped by client id: each client gets a Drawings with one color and a
 * list of strokes, whose last entry is always the stroke being extended. addPoint creates a
 * client's group on first use. endDrawing closes the current stroke by appending a fresh empty
 * one.
 */
package com.dalvelia.markup.collab.markup.whiteboard;

import com.dalvelia.utils.IntHashtable;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Point3d;

public class Whiteboard
{
	public static class Drawing
	{
		public List<Point3d> pts;

		public Drawing()
		{
			pts = new LinkedList<Point3d>();
		}
	}

	public static class Drawings
	{
		public Color col;
		public List<Drawing> drawings;
		public Drawing curr;

		public Drawings(Color col)
		{
			drawings = new LinkedList<Drawing>();
			this.col = col;
			this.curr = new Drawing();
			this.drawings.add(this.curr);
		}

		public void addPoint(Point3d pt)
		{
			this.curr.pts.add(pt);
		}

		public void endDrawing()
		{
			this.curr = new Drawing();
			this.drawings.add(this.curr);
		}
	}

	protected IntHashtable<Drawings> drawings;

	private static final Color colors[] = new Color[10];
	static
	{
		colors[0] = Color.red;
		colors[1] = Color.green;
		colors[2] = Color.blue;
		colors[3] = Color.orange;
		colors[4] = Color.magenta;
		colors[5] = Color.cyan;
		colors[6] = Color.pink;
		colors[7] = Color.yellow;
		colors[8] = Color.white;
		colors[9] = Color.gray;
	}

	public Whiteboard()
	{
		this.drawings = new IntHashtable<Drawings>();
	}

	public void addPoint(int clientId, Point3d pt)
	{
		Drawings draws = drawings.get(clientId);
		if(draws==null)
		{
			// Colors follow the number of clients already stored, so the first client gets red and
			// the eleventh gets red again.
			drawings.put(clientId, draws = new Drawings(colors[drawings.size()%colors.length]));
		}
		draws.addPoint(pt);
	}

	public void endDrawing(int clientId)
	{
		Drawings draws = drawings.get(clientId);
		if(draws==null)
		{
			// An unknown client is ignored rather than given an empty group.
			return;
		}
		draws.endDrawing();
	}

	public Iterator<Drawings> getDrawings()
	{
		return drawings.iterator();
	}
}
