/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (see org.ksoap2.SoapEnvelope).
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

import java.io.IOException;
import java.util.Map;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;
	private SoapObject request;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object request) {
		this.request = (SoapObject) request;
	}

	/** The request as a SOAP 1.1 envelope. */
	public String toXml() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		xml.append("<n0:").append(request.name).append(" xmlns:n0=\"").append(request.namespace).append("\">");
		for (Map.Entry<String, Object> p : request.properties.entrySet()) {
			xml.append('<').append(p.getKey()).append('>').append(escape(String.valueOf(p.getValue())))
					.append("</").append(p.getKey()).append('>');
		}
		xml.append("</n0:").append(request.name).append("></v:Body></v:Envelope>");
		return xml.toString();
	}

	/**
	 * Throws when there is no answer; ksoap2's getResponse returns null when bodyIn is null.
	 */
	public Object getResponse() throws IOException {
		if (bodyIn == null)
			throw new IOException("no response");
		return bodyIn;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
