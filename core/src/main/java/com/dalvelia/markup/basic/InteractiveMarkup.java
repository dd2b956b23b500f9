package com.dalvelia.markup.basic;

import com.dalvelia.markup.layer.IMarkupLayer;
import com.dalvelia.markup.markups.IMarkup;
import com.dalvelia.renderer.patientspace.PatientSpaceTrafo;

import javax.vecmath.Point3d;

/**
 * A markup the users change through an interaction, point by point in patient space.
 */
public abstract class InteractiveMarkup implements IMarkup {

	protected final int uid;
	protected final String scope;
	/** rises with every change that alters the drawing */
	protected int ticket;

	/**
	 * pTrafo and layer are not kept here; subclasses that need them must keep them.
	 */
	public InteractiveMarkup(int uid, String scope, PatientSpaceTrafo pTrafo, IMarkupLayer layer) {
		this.uid = uid;
		this.scope = scope;
	}

	@Override
	public int getUid() {
		return uid;
	}

	@Override
	public String getScope() {
		return scope;
	}

	/** A point of the client, in patient space; null ends what the client does. */
	public abstract void modify(int client, Point3d point);
}
