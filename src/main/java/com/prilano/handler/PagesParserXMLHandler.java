/*
 * SAX callbacks that build one PagesParserXMLData from a pages document: a "pages" start tag
 * creates the object, text is gathered between each start and end tag, and each end tag puts that
 * text into the page count or into the fpage, fdata, fmini or fsections field. The result sits in
 * a static field, so getPagesXMLData returns whatever the latest parse by any instance produced.
 */
package com.prilano.handler;

import com.prilano.items.PagesParserXMLData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PagesParserXMLHandler extends DefaultHandler{

	private static PagesParserXMLData data = null;
	String elementValue = null;
	Boolean elementOn = false;
	
	public PagesParserXMLData getPagesXMLData()	{return data;}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		elementOn = true;
		elementValue = "";
		if (localName.equalsIgnoreCase("pages")) { data = new PagesParserXMLData(); }
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Clearing the flag drops text such as whitespace between a closing tag and the next
		// opening tag.
		elementOn= false;
		
		if(localName.equalsIgnoreCase("pagecount")){ 
			// After an element with no text, elementValue still holds the "" set at its start tag,
			// which gives 0.
			data.setPageCount( elementValue !="" ? Integer.parseInt(elementValue):0); 
		}else{

		if(localName.equalsIgnoreCase("fpage")) 	{ data.setFpage(elementValue == "" ? "" : elementValue);	}else 
		if(localName.equalsIgnoreCase("fdata")) 	{ data.setFdata(elementValue == "" ? "" : elementValue); 	}else 
		if(localName.equalsIgnoreCase("fmini")){ data.setFmini(elementValue == "" ? "" : elementValue); 	}else 
		if(localName.equalsIgnoreCase("fsections")) { data.setFsections(elementValue == "" ? "" : elementValue); 	}
		}
		elementValue ="";
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(elementOn)
		{
			// The parser may hand an element's text over in several chunks; they are joined.
			elementValue += new String(ch, start, length);
		}
	}
}
