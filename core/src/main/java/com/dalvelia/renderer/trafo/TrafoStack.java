package com.dalvelia.renderer.trafo;

import com.dalvelia.renderer.localspace.LocalSpaceTrafo;
import com.dalvelia.renderer.patientspace.PatientSpaceTrafo;
import com.dalvelia.utils.IntHashtable;

import javax.vecmath.Matrix4d;

import org.json.JSONObject;

/**
 * The transforms of a view: data -> patient (patient space trafo) -> local -> display (local space
 * trafo, the user's zoom and pan), identity until set.
 */
public class TrafoStack {

	protected final PatientSpaceTrafo pTrafo;
	protected final LocalSpaceTrafo local;
	protected final String[] axes;
	protected final TrafoGeometry geometry;
	/**
	 * Final and handed out live: it changes in place and is never replaced.
	 */
	protected final Matrix4d patientToLocal = identity();
	protected final MonitorSpaceTrafo monitor = new MonitorSpaceTrafo();
	protected int width, height;
	protected int pixelTicket;

	public TrafoStack(PatientSpaceTrafo pTrafo, LocalSpaceTrafo local, String[] axes, TrafoGeometry geometry) {
		this.pTrafo = pTrafo;
		this.local = local;
		this.axes = axes;
		this.geometry = geometry;
	}

	public static Matrix4d identity() {
		Matrix4d m = new Matrix4d();
		m.setIdentity();
		return m;
	}

	public PatientSpaceTrafo getPatientSpaceTrafo() { return pTrafo; }

	public LocalSpaceTrafo getLocalSpaceTrafo() { return local; }

	public MonitorSpaceTrafo getMonitorSpaceTrafo() { return monitor; }

	/** the live patient to local matrix */
	public Matrix4d getPatientToLocal() { return patientToLocal; }

	/**
	 * Right factor applies first: patient point, then patient-to-local, then local-to-display.
	 */
	public Matrix4d getPatientToDisplay() {
		Matrix4d m = new Matrix4d(local.getLocalToDisplay());
		m.mul(patientToLocal);
		return m;
	}

	public Matrix4d getDisplayToPatient() {
		Matrix4d m = getPatientToDisplay();
		// Matrix4d.invert throws on a singular matrix, such as a zero zoom.
		m.invert();
		return m;
	}

	public Matrix4d getDataToDisplay() {
		Matrix4d m = getPatientToDisplay();
		// data to display = localToDisplay * patientToLocal * dataToPatient.
		m.mul(pTrafo.getDataToPatient());
		return m;
	}

	/** Keeps the display size; a new size moves the pixel ticket. */
	public synchronized void resizeDisplay(int width, int height) {
		// An unchanged size keeps the ticket, so ticket watchers redraw only on a real change.
		if (width == this.width && height == this.height) return;
		this.width = width;
		this.height = height;
		pixelTicket++;
	}

	public synchronized int getPixelTicket() { return pixelTicket; }

	public TrafoState getState() { return new TrafoState(); }

	/** Removes the user's zoom and pan and any transform of the patient space. */
	public synchronized void reset() {
		patientToLocal.setIdentity();
		// Changes the local space's matrix in place, which every holder of that space sees.
		local.getLocalToDisplay().setIdentity();
		// Moves the ticket even when both matrices were identity already.
		pixelTicket++;
	}

	/** A copy to change apart from this one; dims are the display set's dimensions by axis. */
	public TrafoStack clone(IntHashtable<?> dims) {
		// Shares the patient space but gets its own local space and matrix; the copy's ticket
		// starts at zero.
		TrafoStack copy = new TrafoStack(pTrafo, new LocalSpaceTrafo(), axes, geometry);
		copy.local.getLocalToDisplay().set(local.getLocalToDisplay());
		copy.patientToLocal.set(patientToLocal);
		copy.width = width;
		copy.height = height;
		return copy;
	}

	/** The monitor a view is shown on. */
	public static class MonitorSpaceTrafo {

		/** Takes the monitor's properties from the size information. */
		public void calibrate(JSONObject info) {
		}
	}
}
