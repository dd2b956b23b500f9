package com.dalvelia.renderer.gui;

import com.dalvelia.config.ConfigAccess;
import com.dalvelia.renderer.ContextMenuInfo;

/**
 * Whether a tool is offered: its default, unless the configuration sets tools.&lt;name&gt; to true or
 * false.
 */
public class ToolsAvailable {

	protected final String name;
	protected final boolean def;

	public ToolsAvailable(String name, boolean def) {
		this.name = name;
		this.def = def;
	}

	public boolean isAvailable(ContextMenuInfo menInfo) {
		String cfg = ConfigAccess.getConfig().getString("tools." + name);
		// parseBoolean: any value other than true, in any case, turns the tool off.
		return cfg == null ? def : Boolean.parseBoolean(cfg);
	}
}
