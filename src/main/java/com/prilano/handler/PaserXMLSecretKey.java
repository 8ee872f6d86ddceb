/*
 * Parses the secret-key reply with SAX. A secret element creates a ParserXMLDataSecretKey. The
 * text of its key element becomes vKey. The handler is read back through getPagesXMLData after the
 * parse, and it gives null if no secret tag appeared.
 */
package com.prilano.handler;

import com.prilano.items.ParserXMLDataSecretKey;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PaserXMLSecretKey extends DefaultHandler{

	private ParserXMLDataSecretKey data = null;
	StringBuilder strBuilder;
	
	public ParserXMLDataSecretKey getPagesXMLData()	{ return data;	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Text is collected from the latest start tag on, so vKey gets only the text directly
		// inside key.
		strBuilder = new StringBuilder();
		if (localName.equalsIgnoreCase("secret")) { data = new ParserXMLDataSecretKey(); }
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Names are compared without case, so KEY and key both match.
		if(localName.equalsIgnoreCase("key"))	{ data.vKey = strBuilder.toString(); }
	}
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(strBuilder != null) { strBuilder.append(ch, start, length); }
	}
}
