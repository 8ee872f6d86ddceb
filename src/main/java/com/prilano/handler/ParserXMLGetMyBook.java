/*
 * SAX callbacks that read the text of a "content" element into a ParserXMLDataGetMyBook, held in a
 * static field and returned by getPagesXMLData. Every start tag begins a new StringBuilder, and
 * characters appends to it whenever one exists, so the value stored at the content end tag is the
 * text collected since the most recent start tag.
 */
package com.prilano.handler;

import com.prilano.items.ParserXMLDataGetMyBook;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserXMLGetMyBook extends DefaultHandler{

	private static ParserXMLDataGetMyBook data = null;
	String elementValue = null;
	Boolean elementOn = false;
	
	StringBuilder strBuilder;
	
	public ParserXMLDataGetMyBook getPagesXMLData()	{ return data;	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		strBuilder = new StringBuilder();
		elementOn = true;
		if (localName.equalsIgnoreCase("content")) { data = new ParserXMLDataGetMyBook(); }
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		elementOn= false;
		String value = strBuilder.toString();
		if(localName.equalsIgnoreCase("content"))
		{ data.vContent =  value == ""? "": value ; }
		
	}
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// collects the whole text, which may arrive in several chunks
		if(strBuilder != null)
		{
			for(int i = start; i < start + length; i++)
			{
				strBuilder.append(ch[i]);
			}
		}
		
	}
}
