/*
 * Creates a WhiteboardMarkup from the create-event parameter array, taking the scope from index 3
 * and the patient-space trafo of the TrafoStack at index 2.
 */
package com.dalvelia.markup.collab.markup.whiteboard;

import com.dalvelia.markup.layer.IMarkupLayer;
import com.dalvelia.markup.markups.IMarkup;
import com.dalvelia.markup.markups.IMarkupConstr;
import com.dalvelia.renderer.trafo.TrafoStack;

public class WhiteboardMarkupConstr implements IMarkupConstr
{
	public IMarkup createMarkup(int uid, Object[] params, IMarkupLayer layer)
	{
		String scope = (String)params[3];
		return new WhiteboardMarkup(uid, scope, ((TrafoStack)params[2]).getPatientSpaceTrafo(), layer);
	}
}
