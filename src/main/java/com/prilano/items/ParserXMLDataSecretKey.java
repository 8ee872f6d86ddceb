/*
 * Holds a single key string in one public, mutable field.
 */
package com.prilano.items;

public class ParserXMLDataSecretKey {
	
	public String vKey;

}
