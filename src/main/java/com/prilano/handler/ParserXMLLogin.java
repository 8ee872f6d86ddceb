/*
 * Builds a ParserXMLDataLogin from a SAX parse of a login reply. A login start tag creates the
 * data object. The text of each closing result or message element is copied into it.
 * getPagesXMLData returns null until a login element has been seen.
 */
package com.prilano.handler;

import com.prilano.items.ParserXMLDataLogin;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserXMLLogin extends DefaultHandler{

	private ParserXMLDataLogin data = null;
	StringBuilder strBuilder;
	
	public ParserXMLDataLogin getPagesXMLData()	{ return data;	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// The builder is renewed at every start tag, so at an end tag it holds only the text read
		// since the latest start tag.
		strBuilder = new StringBuilder();
		if (localName.equalsIgnoreCase("login")) { data = new ParserXMLDataLogin(); }
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Tag names are matched without regard to case, so a tag written as Result also fills
		// vResult.
		if(localName.equalsIgnoreCase("result"))	{ data.vResult = strBuilder.toString(); }else
		if(localName.equalsIgnoreCase("message"))	{ data.vMessage = strBuilder.toString(); }
	}
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(strBuilder != null) { strBuilder.append(ch, start, length); }
	}
}
