/*
 * Holds a single content string in one public, mutable field.
 */
package com.prilano.items;

public class ParserXMLDataGetMyBook {
	
	public String vContent;

}
