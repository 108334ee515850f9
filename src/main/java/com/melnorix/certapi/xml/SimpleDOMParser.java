package com.melnorix.certapi.xml;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses an XML message into SimpleElement nodes.
 */
public class SimpleDOMParser {
	private SimpleElement root;

	/**
	 * @return the root element
	 * @throws IOException when the reader fails or the XML is malformed
	 */
	public SimpleElement parse(Reader reader) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(null);
			root = new SimpleElement(builder.parse(new InputSource(reader)).getDocumentElement());
			return root;
		} catch (SAXException e) {
			throw new IOException(e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public void destroy() {
		root = null;
	}
}
