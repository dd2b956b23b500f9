/*
 * Holds a user-to-password map read once from the "users" children of the "dicom.owncloud"
 * configuration node, each child giving "u" and "p" values; a missing node leaves the map empty.
 */
package com.dalvelia.data.owncloud.internal;

import com.dalvelia.config.ConfigAccess;
import com.dalvelia.config.IConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Configuration for OwnCloud source.
 */
public class OwnCloudCfg {

	private static final OwnCloudCfg instance = new OwnCloudCfg();
	public static synchronized OwnCloudCfg getInstance() { return instance; }

	protected Map<String, String> passwords;

	protected OwnCloudCfg()
	{
	    passwords = new HashMap<>();

		IConfig cfg = ConfigAccess.getConfig().getConfig("dicom.owncloud");
		if (cfg == null) return;

		IConfig nodes = cfg.getConfig("users");
		if (nodes != null) {
			Iterator<? extends IConfig> itr = nodes.getChildren();
			while (itr.hasNext()) {
				IConfig node = itr.next();
				String usr = node.getString("u");
				String pwd = node.getString("p");
				// A duplicate user name keeps the later password.
				passwords.put(usr, pwd);
			}
		}
	}
	
	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, String> getPasswords() {
	    return passwords;
	}
}
