package com.melnorix.certapi.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One element of a parsed XML message.
 */
public class SimpleElement {
	private final Element element;

	SimpleElement(Element element) {
		this.element = element;
	}

	public String getTagName() {
		return element.getTagName();
	}

	/**
	 * @return the element children, in document order
	 */
	public Object[] getChildElements() {
		List<SimpleElement> children = new ArrayList<SimpleElement>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				children.add(new SimpleElement((Element) n));
			}
		}
		return children.toArray();
	}

	/**
	 * @return the element's own text, trimmed
	 */
	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb.append(n.getNodeValue());
			}
		}
		return sb.toString().trim();
	}

	/**
	 * @return the attribute's value, or null when it is absent
	 */
	public String getAttribute(String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}
}
