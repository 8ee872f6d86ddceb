/*
 * SAX callbacks that fill a PaserXMLDataBook with book details: a "books" start tag creates the
 * object, text is collected while an element is open, and each end tag whose name matches a book
 * field (code, name, author, cover, downloadUrl and the others) stores that text through its
 * setter. Tag names are compared ignoring case, and other tags are ignored. The object lives in a
 * static field shared by all instances, so a document with two books elements keeps only the
 * second.
 */
package com.prilano.handler;

import android.util.Log;

import com.prilano.items.PaserXMLDataBook;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PaserXMLBook extends DefaultHandler{

	private static PaserXMLDataBook data = null;
	String elementValue = null;
	Boolean elementOn = false;
	
	public PaserXMLDataBook getPagesXMLData()	{return data;}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		elementOn = true;
		elementValue = "";
		if (localName.equalsIgnoreCase("books")) { data = new PaserXMLDataBook(); }
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		elementOn= false;
		try
		{
		// While data is null, because no books start tag has come in this or an earlier parse, the
		// setter call throws; the catch logs it and skips clearing elementValue, which the next
		// start tag resets.
		if(localName.equalsIgnoreCase("code")) 		{ data.setCode(elementValue == "" ? "" : elementValue); }else
		if(localName.equalsIgnoreCase("name")) 		{ data.setName(elementValue == "" ? "" : elementValue);	}else
		if(localName.equalsIgnoreCase("category")) 	{ data.setCategory(elementValue == "" ? "" : elementValue); 	}else
		if(localName.equalsIgnoreCase("author")) 	{ data.setAuthor(elementValue == "" ? "" : elementValue); 		}else
		if(localName.equalsIgnoreCase("publisher")){ data.setPublisher(elementValue == "" ? "" : elementValue); 	}else
		if(localName.equalsIgnoreCase("online")) 	{ data.setOnline(elementValue == "" ? "" : elementValue); 		}else
		if(localName.equalsIgnoreCase("borrowed")) 	{ data.setBorrowed(elementValue == "" ? "" : elementValue); 		}else
		if(localName.equalsIgnoreCase("borrowedExpire")) 	{ data.setBorrowedExpire(elementValue == "" ? "" : elementValue); 		}else
		if(localName.equalsIgnoreCase("description")) { data.setDescription(elementValue == "" ? "" : elementValue);	}else
		if(localName.equalsIgnoreCase("license")) 	{ data.setLicense(elementValue == "" ? "" : elementValue);		}else
		if(localName.equalsIgnoreCase("cover")) 	{ data.setCover(elementValue == "" ? "" : elementValue); 		}else
		if(localName.equalsIgnoreCase("sidecover")) { data.setSidecover(elementValue == "" ? "" : elementValue); 	}else
		if(localName.equalsIgnoreCase("downloadUrl")) { data.setDownloadUrl(elementValue == "" ? "" : elementValue); 	}
		
		elementValue ="";
		}catch(Exception e)
		{
			Log.e("", "");
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		try
		{
		if(elementOn)
		{
			// The parser may hand an element's text over in several chunks, e.g. around an
			// entity; they are joined.
			elementValue += new String(ch, start, length);
		}
		}catch(Exception e)
		{
			// Errors are logged with an empty tag and text.
			Log.e("", "");
		}
	}
}
