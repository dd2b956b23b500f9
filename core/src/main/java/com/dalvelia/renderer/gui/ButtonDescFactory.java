/*
 * Turns the tools registered at the tool extension point into JSON button descriptions. The
 * registrations are read once, on first use, into Tool records kept for the factory's lifetime.
 * Each createButtons call then filters those records by renderer type, section and availability,
 * and describes each one that remains. It gives the tool's name, its action type and, when the
 * tool has one, a destination built for the session, channel and display set.
 */
package com.dalvelia.renderer.gui;

import com.dalvelia.osgi.IOSGIHandler;
import com.dalvelia.osgi.OSGIAccess;
import com.dalvelia.osgi.OSGIFactory;
import com.dalvelia.renderer.ContextMenuInfo;
import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.interaction.IInteractionHandler;
import com.dalvelia.renderer.interaction.InteractionHandlerConstr;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The buttons of the registered tools.
 */
public class ButtonDescFactory {

	protected static final ButtonDescFactory instance = new ButtonDescFactory();

	/**
	 * Null until tools() first runs; after that it holds one entry per key the extension map
	 * produced.
	 */
	protected Collection<Tool> tools;

	/** a registered tool */
	protected static class Tool {
		String name, section;
		List<String> types;
		InteractionHandlerConstr constr;
		ToolsAvailable available;
		IButtonDescDest dest;
	}

	public static ButtonDescFactory getInstance() {
		return instance;
	}

	/**
	 * Synchronized so that concurrent first calls read the registrations only once.
	 */
	protected synchronized Collection<Tool> tools() {
		if (tools == null) {
			tools = OSGIFactory.createExtensionsMap(InteractionHandlerConstr.ExtPt, new IOSGIHandler<String, Tool>() {
				@Override
				public String getKey(OSGIAccess access) {
					return access.getAttribute("name");
				}

				@Override
				public Tool createRuntime(OSGIAccess access) {
					Tool t = new Tool();
					t.name = access.getAttribute("name");
					t.section = access.getAttribute("section");
					// Split on commas with no trimming, so a type must match the attribute text
					// exactly.
					t.types = Arrays.asList(access.getAttribute("types").split(","));
					t.constr = (InteractionHandlerConstr) access.createExecutable("class");
					// Without an available attribute, a tool defaults to offered, and only the
					// configuration entry tools.<name> can turn it off.
					t.available = access.getAttribute("available") != null ? (ToolsAvailable) access.createExecutable("available") : new ToolsAvailable(t.name, true);
					t.dest = access.getAttribute("dest") != null ? (IButtonDescDest) access.createExecutable("dest") : null;
					return t;
				}
			}).values();
		}
		return tools;
	}

	/**
	 * One button per registered tool of the section (any section when null) and renderer type whose
	 * availability says yes: its name, action type and destination.
	 */
	public JSONArray createButtons(Map<String, IInteractionHandler> ihMan, ContextMenuInfo menInfo, IDownstream ren, String type, String section, String sessionId) {
		JSONArray btns = new JSONArray();
		for (Tool t : tools()) {
			// A tool is left out when its types lack the renderer type, when a section is given
			// and differs, or when its availability says no.
			if (!t.types.contains(type) || (section != null && !section.equals(t.section)) || !t.available.isAvailable(menInfo)) continue;
			// Action type comes from the tool's constructor, "interaction" unless it overrides it.
			JSONObject btn = new JSONObject().put("name", t.name).put("action", t.constr.getActionType());
			if (t.dest != null) btn.put("dest", t.dest.getDestination(sessionId, ren.getChannel(), ren.getDisplaySetNr()));
			btns.put(btn);
		}
		return btns;
	}
}
