/*
 * Supplies resources to the XHTML renderer, serving only CSS, which it loads from the classpath
 * next to Resources. The constructor reads "/report.css" eagerly, throwing if it is missing, and
 * keeps it as text for getReportCss. Image, XML and binary requests return null, nothing counts as
 * visited, and URIs resolve to themselves.
 */
package com.dalvelia.renderer.tail.sr.internal;

import com.dalvelia.renderer.sr.util.Resources;
import com.dalvelia.utils.file.FileUtils;

import java.io.InputStream;

import org.xhtmlrenderer.extend.UserAgentCallback;
import org.xhtmlrenderer.resource.CSSResource;
import org.xhtmlrenderer.resource.ImageResource;
import org.xhtmlrenderer.resource.XMLResource;

public class _OLD_ResCallback implements UserAgentCallback {
	protected String report;
	
	public _OLD_ResCallback() {
		InputStream in = Resources.class.getResourceAsStream( "/report.css" );
		if( in == null ) {
			throw new RuntimeException( "resource not exists: /report.css" );
		}
		byte[] bytes = FileUtils.readFile( in );
		// The bytes are decoded with the platform default charset.
		report = new String( bytes );
	}
	 
	@Override
	public CSSResource getCSSResource( final String uri ) {
		if( uri == null ) {
			return null;
		}
		// The URI is made absolute on the classpath with a leading slash; a missing resource gives
		// the CSSResource a null stream instead of failing here.
		return new CSSResource( Resources.class.getResourceAsStream( "/" + uri ) );
	}
	
	public String getReportCss() {
		return report;
	}
	
	@Override
	public ImageResource getImageResource( String uri ) {
		return null;
	}

	@Override
	public XMLResource getXMLResource( String uri ) {
		return null;
	}

	@Override
	public byte[] getBinaryResource( String uri ) {
		return null;
	}

	@Override
	public boolean isVisited( String uri ) {
		return false;
	}

	@Override
	public void setBaseURL( String url ) {
	}

	@Override
	public String getBaseURL() {
		return null;
	}

	@Override
	public String resolveURI( String uri ) {
		return uri;
	}
}
