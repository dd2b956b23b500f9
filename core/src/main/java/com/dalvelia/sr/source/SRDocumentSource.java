package com.dalvelia.sr.source;

import com.dalvelia.dicom.IInstance;

/**
 * A structured report being edited; its update ticket rises with every new version.
 */
public class SRDocumentSource {

	protected IInstance sr;
	protected int updateTicket;

	public SRDocumentSource(IInstance sr) {
		this.sr = sr;
	}

	public synchronized IInstance getSR() {
		return sr;
	}

	public synchronized int getUpdateTicket() {
		return updateTicket;
	}

	/** A new version of the report. */
	public synchronized void setSR(IInstance sr) {
		this.sr = sr;
		// Every set moves the ticket, even with the same instance, so watchers reload.
		updateTicket++;
	}
}
