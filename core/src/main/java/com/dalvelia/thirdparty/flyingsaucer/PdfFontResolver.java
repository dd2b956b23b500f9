package com.dalvelia.thirdparty.flyingsaucer;

import org.xhtmlrenderer.layout.SharedContext;
import org.xhtmlrenderer.pdf.ITextFontResolver;

/**
 * The fonts of reports written as PDF: the PDF base fonts.
 */
public class PdfFontResolver extends ITextFontResolver {

	/**
	 * Adds no fonts of its own; the base resolver supplies them.
	 */
	public PdfFontResolver(SharedContext context) {
		super(context);
	}
}
