/*
 * Combines several replaced-element factories into one. Creation asks them in the order they were
 * added and returns the first element any of them makes. Reset, remove and the form submission
 * listener are passed on to every factory.
 */
package com.dalvelia.thirdparty.flyingsaucer;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.xhtmlrenderer.extend.ReplacedElement;
import org.xhtmlrenderer.extend.ReplacedElementFactory;
import org.xhtmlrenderer.extend.UserAgentCallback;
import org.xhtmlrenderer.layout.LayoutContext;
import org.xhtmlrenderer.render.BlockBox;
import org.xhtmlrenderer.simple.extend.FormSubmissionListener;

/**
 * Asks its factories in turn; the first replaced element made wins.
 */
public class ChainingReplacedElementFactory implements ReplacedElementFactory {

	/**
	 * Order of addition is order of asking, so an earlier factory takes precedence for an element
	 * that more than one could handle.
	 */
	protected final List<ReplacedElementFactory> factories = new ArrayList<ReplacedElementFactory>();

	public void addReplacedElementFactory(ReplacedElementFactory factory) {
		factories.add(factory);
	}

	@Override
	public ReplacedElement createReplacedElement(LayoutContext c, BlockBox box, UserAgentCallback uac, int cssWidth, int cssHeight) {
		for (ReplacedElementFactory f : factories) {
			ReplacedElement e = f.createReplacedElement(c, box, uac, cssWidth, cssHeight);
			if (e != null) return e;
		}
		// Null when no factory made an element, which is also the result when none were added.
		return null;
	}

	@Override
	public void reset() {
		for (ReplacedElementFactory f : factories) f.reset();
	}

	@Override
	public void remove(Element e) {
		for (ReplacedElementFactory f : factories) f.remove(e);
	}

	@Override
	public void setFormSubmissionListener(FormSubmissionListener listener) {
		for (ReplacedElementFactory f : factories) f.setFormSubmissionListener(listener);
	}
}
