/*
 * SAX handler that reduces a response to one boolean. While it is inside a Status element, each
 * text chunk sets the result to true if the chunk's first character is 't' and to false otherwise,
 * so the last chunk decides.
 */
package com.pellelix.wsclient;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SMSWSHandler extends DefaultHandler{
	boolean etiqueta;
	boolean resultado;
	private static final String STATUS_TAG = "Status";
	
	@Override
	public void startDocument() throws SAXException {
		
	}
	
	@Override
	public void endDocument() throws SAXException {
		
	}
	
	
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		if(localName.equals(STATUS_TAG)){
			etiqueta = true;
		}
	
	}
	
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		if(localName.equals(STATUS_TAG)){
			etiqueta = false;
		}
	
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		if(etiqueta){
			// Only the first character is checked, so "true" and "tx" both give true. With no
			// Status element the result stays false.
			if(ch[start] == 't'){
				resultado = true;
				
				
			}else{
				resultado = false;
			}
		}

	}

	
	public boolean getResultado(){
		return this.resultado;
	}
	
	
}
