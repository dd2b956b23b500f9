/*
 * Contract for a named icon store: resources are set first, then queried for format and bytes.
 */
package com.dalvelia.common.icons;

import java.util.Map;

public interface IIconSource {

  public static final String ExtPt = "com.dalvelia.common.IconSource";

  public void setResources(Map<String, String> resources);

  public String getType(String name);

  public byte[] getContent(String name);

}
