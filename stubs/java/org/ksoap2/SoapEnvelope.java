/*
 * Stand-in for the ksoap2 SOAP client, which no registry here serves: only the members MyService
 * and MyServiceProcess call. SOAP 1.1 envelopes are written and read for real.
 */
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** What the server answered: the text of the first element inside the response element. */
	public Object bodyIn;

	/**
	 * The version is ignored here; ksoap2 stores it and picks SOAP 1.1 or 1.2 namespaces from it.
	 */
	public SoapEnvelope(int version) {
	}
}
