package com.dalvelia.common.servlets;

/**
 * The installed product: its location is the system property dalvelia.home, else the working
 * folder.
 */
public class Product {

	protected static final Product instance = new Product();

	public static Product getInstance() {
		return instance;
	}

	public String getLocation() {
		// Read on every call, so a change of dalvelia.home takes effect at once.
		return System.getProperty("dalvelia.home", System.getProperty("user.dir"));
	}
}
