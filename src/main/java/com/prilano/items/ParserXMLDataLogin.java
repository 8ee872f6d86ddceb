/*
 * Holds a message string and a result string in public fields.
 */
package com.prilano.items;

public class ParserXMLDataLogin {
	
	public String vMessage, vResult;

}
