/*
 * Reads the device registration reply through SAX into a ParserXMLDataRegisterDevice. A device
 * element creates the result object. The success and registerId elements fill its two fields when
 * they close. getPagesXMLData stays null until a device tag is seen.
 */
package com.prilano.handler;

import com.prilano.items.ParserXMLDataRegisterDevice;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserXMLRegisterDevice extends DefaultHandler{

	private ParserXMLDataRegisterDevice data = null;
	StringBuilder strBuilder;
	
	public ParserXMLDataRegisterDevice getPagesXMLData()	{ return data;	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// A fresh builder per start tag keeps each leaf element's text apart from the text of the
		// tag before it.
		strBuilder = new StringBuilder();
		// A second device element replaces the object, so only the values of the last one are
		// kept.
		if (localName.equalsIgnoreCase("device")) { data = new ParserXMLDataRegisterDevice(); }
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The value is the text collected since the latest start tag.
		if(localName.equalsIgnoreCase("success"))	{ data.vSuccess = strBuilder.toString(); }else
		if(localName.equalsIgnoreCase("registerId"))	{ data.vRegisterID = strBuilder.toString(); }
	}
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(strBuilder != null) { strBuilder.append(ch, start, length); }
	}
}
