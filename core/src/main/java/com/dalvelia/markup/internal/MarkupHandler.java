/*
 * Keeps a session's markups in lists by scope and answers four event ids, each inside the
 * handler's lock. Markups are made through constructors loaded once per process from an extension
 * point and keyed by name, get uids counting up from 1 per handler, and are found again by uid for
 * modifyMarkup or by equality for deleteMarkup.
 */
package com.dalvelia.markup.internal;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.markup.basic.InteractiveMarkup;
import com.dalvelia.markup.markups.IMarkup;
import com.dalvelia.markup.markups.IMarkupConstr;
import com.dalvelia.osgi.OSGIFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;

/**
 * The markups of a session by scope, at markup.handler: queryMarkups (payload: scope) answers them
 * under "markuphandler"; createMarkup (payload: name, display set, trafo stack, scope) makes one
 * through the constructor registered under the name; deleteMarkup (payload: the markup);
 * modifyMarkup (payload: uid, client, point) hands the point to the markup.
 */
public class MarkupHandler implements IEventHandler {

	protected static final int eventQueryMarkups = EventManager.getEventId("queryMarkups");
	protected static final int eventCreateMarkup = EventManager.getEventId("createMarkup");
	protected static final int eventDeleteMarkup = EventManager.getEventId("deleteMarkup");
	protected static final int eventModifyMarkup = EventManager.getEventId("modifyMarkup");

	/**
	 * Shared by all handlers; loaded by constr on the first call.
	 */
	protected static Map<String, IMarkupConstr> constrs;

	/**
	 * Keyed by the scope the markup reports, not by any payload value.
	 */
	protected final Map<String, List<IMarkup>> markups = new LinkedHashMap<String, List<IMarkup>>();
	protected final IDiscardControl discard = EventManager.createDiscardControl();
	/**
	 * Counts per handler, so markups of different sessions can share a uid.
	 */
	protected int nextUid = 1;

	protected static synchronized IMarkupConstr constr(String name) {
		if (constrs == null) {
			constrs = OSGIFactory.createExecutables(IMarkupConstr.ExtPt, "name");
		}
		return constrs.get(name);
	}

	@Override
	public synchronized void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
		int id = event.getEventId();
		if (id == eventQueryMarkups) {
			List<IMarkup> scoped = markups.get(event.<String>getPayload());
			// A copy, so the caller can iterate it while the handler changes the list; an unknown
			// scope answers an empty list.
			result.put("markuphandler", scoped == null ? new ArrayList<IMarkup>() : new ArrayList<IMarkup>(scoped));
		} else if (id == eventCreateMarkup) {
			Object[] params = event.getPayload();
			// The whole payload array, name at index 0 included, goes to the constructor; no layer
			// is passed.
			IMarkup markup = constr((String) params[0]).createMarkup(nextUid++, params, null);
			List<IMarkup> scoped = markups.get(markup.getScope());
			if (scoped == null) {
				markups.put(markup.getScope(), scoped = new ArrayList<IMarkup>());
			}
			scoped.add(markup);
			result.put("markuphandler", markup);
		} else if (id == eventDeleteMarkup) {
			for (List<IMarkup> scoped : markups.values()) {
				// Removes the first equal element from each scope's list.
				scoped.remove(event.<IMarkup>getPayload());
			}
		} else if (id == eventModifyMarkup) {
			Object[] params = event.getPayload();
			for (List<IMarkup> scoped : markups.values()) {
				for (IMarkup m : scoped) {
					// The payload is [uid, client, point]; every markup with that uid gets the
					// point, and a markup that is not an InteractiveMarkup makes the cast throw
					// ClassCastException.
					if (m.getUid() == (Integer) params[0]) ((InteractiveMarkup) m).modify((Integer) params[1], (Point3d) params[2]);
				}
			}
		}
	}

	@Override
	public void handleUndoEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
	}

	@Override
	public IDiscardControl provideAccessControl() {
		return discard;
	}
}
