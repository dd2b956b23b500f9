package com.dalvelia.data;

/**
 * Resolves the references of a load against the source of that load: the original request.
 */
public class ResolveAETSelf {

	protected final String request;

	/**
	 * The request text names the load in the resolver's warnings.
	 */
	public ResolveAETSelf(String request) {
		this.request = request;
	}

	public String getRequest() {
		return request;
	}
}
