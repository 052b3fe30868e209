/*
 * SAX handler that builds one AdTwigAdverstise from the anuncio element. startElement copies the
 * element's attributes and opens a text buffer, characters appends to that buffer while it is
 * open, and endElement stores the trimmed text as the body. Callers run the parse first and then
 * read getAdvertise.
 */
package com.minotix.AdTwigLibrary.connection;

import com.minotix.AdTwigLibrary.container.AdTwigAdverstise;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Lee el anuncio de la respuesta del servidor, <adtwig><anuncio ...>BODY</anuncio></adtwig>: los
 * datos van en los atributos de <anuncio> (idApp, idAdvertise, space, mediaType, advertiseType,
 * urlLink) y su texto es el cuerpo del anuncio.
 */
public class AdTwigParser extends DefaultHandler {

	private static final String ANUNCIO_TAG = "anuncio";

	/**Anuncio leido; null si la respuesta no trae anuncio*/
	private AdTwigAdverstise advertise = null;

	/**Texto del anuncio; null fuera del elemento anuncio*/
	private StringBuilder body = null;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// Matching uses localName, which SAX fills in only when the parser is namespace aware.
		if (localName.equals(ANUNCIO_TAG)) {
			// getValue gives null for a missing attribute, so any of these fields can be null; if
			// a second anuncio appears, it replaces the first.
			advertise = new AdTwigAdverstise();
			advertise.setIdApp(atts.getValue("idApp"));
			advertise.setIdAdvertise(atts.getValue("idAdvertise"));
			advertise.setSpace(atts.getValue("space"));
			advertise.setMediaType(atts.getValue("mediaType"));
			advertise.setAdvertiseType(atts.getValue("advertiseType"));
			advertise.setUrlLink(atts.getValue("urlLink"));
			body = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// El texto puede llegar en varios trozos
		if (body != null)
			body.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals(ANUNCIO_TAG)) {
			// trim drops the surrounding whitespace and line breaks, e.g. "  Hola  " becomes
			// "Hola". Clearing body afterwards stops any later text from being appended.
			advertise.setAdBody(body.toString().trim());
			body = null;
		}
	}

	public AdTwigAdverstise getAdvertise() {
		return advertise;
	}
}
