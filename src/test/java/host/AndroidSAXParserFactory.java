/*
 * Wraps a JDK default SAX factory: namespace awareness and validation are copied onto it whenever
 * a parser is made, and features are passed straight through to it.
 */
package host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Host setting: Android's SAX parser processes namespaces unless told not to, so handlers get each
 * element's local name; the JDK's parser, which Robolectric hands the app, does not. This factory,
 * named in surefire's argLine, gives the app Android's default on the JDK's parser.
 */
public class AndroidSAXParserFactory extends SAXParserFactory {

	/**
	 * newDefaultInstance skips the factory lookup by system property, which would otherwise find
	 * this class again and recurse on every construction.
	 */
	private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

	public AndroidSAXParserFactory() {
		setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		// Copied at each call, so later setNamespaceAware or setValidating calls on this factory
		// still take effect.
		jdk.setNamespaceAware(isNamespaceAware());
		jdk.setValidating(isValidating());
		return jdk.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		jdk.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return jdk.getFeature(name);
	}
}
