// Stand-in for Android's SAXParserFactory, which parses with namespaces on (so handlers get
// localName). Installed with -Djavax.xml.parsers.SAXParserFactory=stubs.NamespaceAwareSAXParserFactory.
package stubs;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/** Hands on to the JDK's default factory, always namespace aware. */
public class NamespaceAwareSAXParserFactory extends SAXParserFactory {
	private final SAXParserFactory delegado = SAXParserFactory.newDefaultInstance();

	public NamespaceAwareSAXParserFactory() {
		delegado.setNamespaceAware(true);
		super.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return delegado.newSAXParser();
	}

	/** Ignored: always namespace aware. */
	@Override
	public void setNamespaceAware(boolean awareness) {
	}

	@Override
	public void setValidating(boolean validating) {
		delegado.setValidating(validating);
		super.setValidating(validating);
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		delegado.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return delegado.getFeature(name);
	}
}
