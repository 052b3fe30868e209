package com.pellelix.utilities;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler collecting the text of each <name> element into items.
 */
public class AutoCompleteParser extends DefaultHandler {
	
	private List<String> items;
	private boolean nameElementFlag = false;
	// Text of the open name element; null until its first characters() call.
	private StringBuilder name;
	
	@Override
	public void startDocument() throws SAXException {
		// Each parse starts with an empty list; items is null before any parse.
		items = new ArrayList<String>();
		items.clear();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if(localName.equals("name")) {
			nameElementFlag = true;	
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		// The parser may deliver a name's text in several calls, e.g. around an entity; they are
		// joined until the end tag.
		if(nameElementFlag) 
		{
			String aux="";
			for(int i=0;i<length;i++)
			{
				aux+=ch[start + i];
			}
			
			name = name == null ? new StringBuilder(aux) : name.append(aux);
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if(localName.equals("name") && name != null) {
			items.add(name.toString());
		}
		name = null;
		nameElementFlag = false;
	}
	
	public List<String> getItems() {
		return items;
	}
}
