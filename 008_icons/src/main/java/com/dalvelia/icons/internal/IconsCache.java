/*
 * Renders SVG icons from class-loader resources into base64 PNG data URIs and memoizes them in two
 * static maps, one per state. The enabled variant rewrites the two stop-color values that follow
 * the col.background id to a fixed grey before rendering, while the hover variant renders the
 * resource unchanged. Both paths end in png, which draws through the shared SVG universe. The
 * format argument only takes part in the cache key, and the output is PNG either way.
 */
package com.dalvelia.icons.internal;

import com.kitfox.svg.SVGCache;
import com.kitfox.svg.SVGUniverse;
import com.kitfox.svg.app.beans.SVGIcon;
import com.dalvelia.icons.IIconsCache;
import com.dalvelia.utils.Base64;
import com.dalvelia.utils.file.FileUtils;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class IconsCache implements IIconsCache {
	
	protected static final String TagColBgnd="id=\"col.background\"";
	protected static final String TagColStop="stop-color";
	protected static final String bkgndFirst="#a0a0a0";
	protected static final String bkgndSecond="#a0a0a0";

	/**
	 * Static, so every instance shares these caches; keys are the name concatenated with the
	 * format.
	 */
	protected static Map<String,String> cacheEnabled=new HashMap<String,String>();
	protected static Map<String,String> cacheHover=new HashMap<String,String>();
	
	@Override
	public String getEnabledAsString(ClassLoader cl, String name,String format) {
		String cached=cacheEnabled.get(name+format);
		if (cached!=null) {
			return cached;
		}
		
		InputStream in= cl.getResourceAsStream(name);
		byte[] b=FileUtils.readFile(in);

		String orig=new String(b);
		int idxColBgnd=orig.indexOf(TagColBgnd)+TagColBgnd.length();
		// indexOf returns -1 when the tag is absent, so the sum drops below the tag length: for
		// the 19-character tag it gives 18.
		if (idxColBgnd<TagColBgnd.length()) {
			// no background tag: render the unmodified image
			ByteArrayInputStream bin=new ByteArrayInputStream(b);
			String toCache=png(cl,name,bin);
			cacheEnabled.put(name+format,toCache);
			return toCache;
		}
		
		// The +1 skips the single character after stop-color, leaving the index on the first
		// character of the value, which may be an opening quote.
		int idxColFirst=orig.indexOf(TagColStop, idxColBgnd)+TagColStop.length()+1;
		String colFirst;
		// A quoted value gets a quoted replacement, and exactly as many characters as the
		// replacement are overwritten, so the original value is taken to be as long as #a0a0a0.
		if (orig.charAt(idxColFirst)=='"') {
			colFirst="\"" +bkgndFirst+"\"";
		} else {
			colFirst=bkgndFirst;
		}
		// The search starts past the first replaced span, so it finds the next stop-color.
		int idxColSecond=orig.indexOf(TagColStop, idxColFirst+colFirst.length())+TagColStop.length()+1;
		String colSecond;
		if (orig.charAt(idxColSecond)=='"') {
			colSecond="\"" +bkgndSecond+"\"";
		} else {
			colSecond=bkgndSecond;
		}
		
		// Splices the original text around both replaced spans, which must occur in this order.
		StringBuilder buff=new StringBuilder();
		buff.append(orig.substring(0, idxColFirst));
		buff.append(colFirst);
		buff.append(orig.substring(idxColFirst+colFirst.length(), idxColSecond));
		buff.append(colSecond);
		buff.append(orig.substring(idxColSecond+colSecond.length(), orig.length()));

		ByteArrayInputStream bin=new ByteArrayInputStream(buff.toString().getBytes());
		// The enabled/ and hover/ prefixes give each variant a distinct name, and so a distinct
		// URI, within the shared universe.
		String toCache=png(cl,"enabled/"+name,bin);
		cacheEnabled.put(name+format,toCache);
		return toCache;
	}

	@Override
	public String getHoverAsString(ClassLoader cl, String name,String format) {
		String cached=cacheHover.get(name+format);
		if (cached!=null) {
			return cached;
		}
		
		InputStream in= cl.getResourceAsStream(name);
		String toCache=png(cl,"hover/"+name,in);
		cacheHover.put(name+format,toCache);
		return toCache;
	}

	
	/**
	 * Paints the SVG at its own width and height onto an ARGB image with bicubic, antialiased
	 * rendering, then returns the PNG bytes base64-encoded behind a data URI prefix; on an
	 * IOException it returns null.
	 */
	protected String png(ClassLoader cl, String name, InputStream in) {
		try {
			SVGUniverse universe=SVGCache.getSVGUniverse();
			// The universe from SVGCache is global, so loading and painting are serialized on it.
			synchronized (universe) {
				
				URI uri = universe.loadSVG(in, name);
				in.close();
				SVGIcon icon=new SVGIcon();
				icon.setSvgURI(uri);
				
				BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB); 
				Graphics g = img.getGraphics();
				icon.setInterpolation(SVGIcon.INTERP_BICUBIC);
				icon.setAntiAlias(true);
				icon.paintIcon(null, g, 0, 0);
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				ImageIO.write(img, "png", output);
				byte[] pngBuffer=output.toByteArray();
				
				return new String(Base64.encode("data:image/png;base64,", pngBuffer, pngBuffer.length));
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Encodes only what a single read of up to 10240 bytes returns, as an SVG data URI.
	 */
	protected String svg(ClassLoader cl, String name, InputStream in) {
		try {
			byte[] b=new byte[10240];
			int bytesRead=in.read(b);
			return new String(Base64.encode("data:image/svg+xml;base64,", b, bytesRead));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
}
