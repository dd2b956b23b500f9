/*
 * Decides whether the quick reference entry is available by checking once whether one of four PDF
 * names exists in the help folder that HelpServlet serves; later calls return the cached answer.
 */
package com.dalvelia.servlets.help.interaction;

import com.dalvelia.event.EventManager;
import com.dalvelia.renderer.ContextMenuInfo;
import com.dalvelia.renderer.gui.ToolsAvailable;
import com.dalvelia.servlets.help.servlet.HelpServlet;

import java.io.File;

public class QuickReferenceHandlerAvailable extends ToolsAvailable {
	/*
	 * Determines if quick reference is available, the result of the file check is cached
	 */
	protected boolean helpChecked = false;
	protected boolean helpAvailable = false;

	public QuickReferenceHandlerAvailable() {
		super("quickref", true);
	}

	/**
	 * Synchronized so only one caller runs the check; a superclass veto returns false without
	 * marking the check done.
	 */
	public synchronized boolean isAvailable(ContextMenuInfo menInfo) {
		if (super.isAvailable(menInfo) == false) {
			return false;
		}
		if (this.helpChecked) {
			return this.helpAvailable;
		}

		String helpLoc = HelpServlet.getHelpPath(EventManager.getInstance().getSessionId());
		String[] helpFns = new String[] {
				"QuickReference_online_en_EN.pdf",
				"QuickReference_online.pdf",
				"quickref_en_EN.pdf",
				"quickref.pdf",
		};
		for (int i=0; i < helpFns.length; i++) {
			// Each miss overwrites the flag with false; the loop stops at the first hit.
			this.helpAvailable = new File(helpLoc+File.separator+helpFns[i]).exists();
			if (this.helpAvailable) {
				break;
			}
		}

		this.helpChecked = true;

		return this.helpAvailable;
	}
}
