/*
 * Holds a register ID and a success string in public fields.
 */
package com.prilano.items;

public class ParserXMLDataRegisterDevice {

	public String vRegisterID, vSuccess;

}
