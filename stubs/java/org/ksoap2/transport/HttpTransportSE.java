/*
 * Stand-in for ksoap2's HttpTransportSE (see org.ksoap2.SoapEnvelope): posts the envelope over HTTP
 * and reads the answer, a SOAP fault becoming an IOException.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {

	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", soapAction);
			OutputStream out = connection.getOutputStream();
			out.write(((SoapSerializationEnvelope) envelope).toXml().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null)
				throw new IOException("HTTP " + connection.getResponseCode());
			envelope.bodyIn = readReturn(in);
		} finally {
			connection.disconnect();
		}
	}

	private static String readReturn(InputStream in) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IOException("not a SOAP answer: " + e);
		} finally {
			in.close();
		}
		Element body = (Element) doc.getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0);
		Element response = body == null ? null : firstElement(body);
		if (response == null)
			throw new IOException("empty SOAP body");
		// A fault is thrown from call here; ksoap2 instead parses it into a SoapFault in bodyIn,
		// which only getResponse throws.
		if ("Fault".equals(response.getLocalName())) {
			Node fault = response.getElementsByTagName("faultstring").item(0);
			throw new IOException(fault == null ? "SOAP fault" : fault.getTextContent());
		}
		Element value = firstElement(response);
		// bodyIn becomes plain text, not the SoapObject ksoap2 builds.
		return value == null ? "" : value.getTextContent();
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				return (Element) n;
		}
		return null;
	}
}
