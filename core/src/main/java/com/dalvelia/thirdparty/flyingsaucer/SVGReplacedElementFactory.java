/*
 * Turns an svg element of the laid-out document into a raster image for the PDF renderer. The
 * element is serialized to text, and the style set beforehand is inserted as a CSS block after its
 * start tag. svg-salamander then loads the text and draws it antialiased into an ARGB image, which
 * is wrapped for iText. Any other element, and any failure, yields null.
 */
package com.dalvelia.thirdparty.flyingsaucer;

import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGUniverse;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.xhtmlrenderer.extend.ReplacedElement;
import org.xhtmlrenderer.extend.ReplacedElementFactory;
import org.xhtmlrenderer.extend.UserAgentCallback;
import org.xhtmlrenderer.layout.LayoutContext;
import org.xhtmlrenderer.pdf.ITextFSImage;
import org.xhtmlrenderer.pdf.ITextImageElement;
import org.xhtmlrenderer.render.BlockBox;
import org.xhtmlrenderer.simple.extend.FormSubmissionListener;

/**
 * Draws the inline svg elements of a PDF report through svg-salamander, styled by the report style.
 */
public class SVGReplacedElementFactory implements ReplacedElementFactory {

	/**
	 * Inserted verbatim into a CDATA style block; it stays empty until setStyle is called.
	 */
	protected String style = "";

	public void setStyle(String style) {
		this.style = style;
	}

	@Override
	public ReplacedElement createReplacedElement(LayoutContext c, BlockBox box, UserAgentCallback uac, int cssWidth, int cssHeight) {
		Element e = box.getElement();
		// Uses the node name when the element has no local name, as in a namespace-unaware DOM.
		if (e == null || !"svg".equals(e.getLocalName() != null ? e.getLocalName() : e.getNodeName())) return null;
		try {
			StringWriter svg = new StringWriter();
			javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(e), new StreamResult(svg));
			// Only the first svg start tag gets the style, so <svg width="10"> becomes <svg
			// width="10"><style ...>.
			String text = svg.toString().replaceFirst("(<svg[^>]*>)", "$1<style type=\"text/css\"><![CDATA[" + style + "]]></style>");
			SVGUniverse universe = new SVGUniverse();
			// A fresh universe is made on each call, and the diagram is named after the element's
			// identity hash.
			SVGDiagram diagram = universe.getDiagram(universe.loadSVG(new StringReader(text), "svg" + System.identityHashCode(e)));
			// Sizes are truncated and kept at least 1, so a diagram 0.4 wide gives a 1 pixel wide
			// image.
			BufferedImage img = new BufferedImage(Math.max(1, (int) diagram.getWidth()), Math.max(1, (int) diagram.getHeight()), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			diagram.render(g);
			g.dispose();
			ITextFSImage image = new ITextFSImage(com.lowagie.text.Image.getInstance(img, null));
			// Given CSS sizes win; otherwise the size is pixels times dots per pixel, so 100 px at
			// 20 dots per pixel gives 2000.
			if (cssWidth > 0 || cssHeight > 0) image.scale(cssWidth, cssHeight);
			else image.scale(img.getWidth() * c.getDotsPerPixel(), img.getHeight() * c.getDotsPerPixel());
			return new ITextImageElement(image);
		} catch (Exception x) {
			x.printStackTrace();
			return null;
		}
	}

	@Override
	public void reset() {
	}

	@Override
	public void remove(Element e) {
	}

	@Override
	public void setFormSubmissionListener(FormSubmissionListener listener) {
	}
}
