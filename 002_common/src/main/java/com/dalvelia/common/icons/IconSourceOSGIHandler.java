/*
 * Builds icon sources from extension configuration. It instantiates the "class" executable,
 * collects each resource child's name and path into a map, and hands that map over with
 * setResources. The extension's name attribute becomes the source's key.
 */
package com.dalvelia.common.icons;

import com.dalvelia.osgi.IOSGIHandler;
import com.dalvelia.osgi.OSGIAccess;

import java.util.HashMap;
import java.util.Map;

public class IconSourceOSGIHandler implements IOSGIHandler<String, IIconSource> {

	public IIconSource createRuntime(OSGIAccess access) {
		IIconSource source = (IIconSource) access.createExecutable("class");
		Map<String, String> res = new HashMap<String, String>();
		OSGIAccess[] resources = access.getChildren("resource");
		for (int i = 0; i < resources.length; i++) {
			String name = resources[i].getAttribute("name");
			String path = resources[i].getAttribute("path");
			// If two resources share a name, the later one replaces the earlier.
			res.put(name, path);
		}
		source.setResources(res);
		return source;
	}

	public String getKey(OSGIAccess access) {
		return access.getAttribute("name");
	}

}
