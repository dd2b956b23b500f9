/*
 * Contract for fetching an icon resource as a string in its enabled or hover state.
 */
package com.dalvelia.icons;

public interface IIconsCache {
	public static final String Png = "png";
	public static final String Svg = "svg";
	String getEnabledAsString(ClassLoader cl, String name,String format);
	
	String getHoverAsString(ClassLoader cl, String name,String format);

}
