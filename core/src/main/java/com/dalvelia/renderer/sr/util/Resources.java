package com.dalvelia.renderer.sr.util;

/**
 * Finds the report resources, such as /report.css, at the root of the class path beside it.
 */
public class Resources {
}
