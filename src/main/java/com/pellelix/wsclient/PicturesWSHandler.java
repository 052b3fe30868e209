package com.pellelix.wsclient;

import com.pellelix.pojos.Image;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PicturesWSHandler extends DefaultHandler {

	private ArrayList<Image> 	items;
	private Image				image				= null;
	private int 				cantidadResultados	= 0;
	private boolean 			thumbnail 			= false;
	private boolean 			fullImage 			= false;
	private String				query;
	
	private static final String SITE_TAG 		= "site";
	private static final String THUMBNAIL_TAG 	= "thumbnail";
	private static final String PIC_TAG 		= "pic";
	
	/**
	 * Constructor de la Clase
	 * @param consulta 
	 */
	public PicturesWSHandler (String consulta) {
		super();
		query = consulta;
		// The last 10 characters of the query URL are dropped and the rest prefixes every
		// thumbnail and pic path. For example, a 40-character URL keeps its first 30. A URL
		// shorter than 10 characters throws here.
		query = query.substring(0,query.length()-10);
	}
	
	/**
	 * Retorna la lista de resultados obtenidos en el parseo XML
	 */
	public ArrayList<Image> getItems() {

		return items;
	}

	/**
	 * Retorna la cantidad de resultados obtenidos luego del parseo XML
	 */
	public int getCantidadResultados() {
		return cantidadResultados;
	}
	
	@Override
	public void startDocument() throws SAXException {

		// Lista de todos los elementos de un feed
		items = new ArrayList<Image>();
		// The list is recreated at every document start, so reusing the handler for another parse
		// begins a fresh list.
		items.clear();
	}

	@Override
	public void endDocument() throws SAXException {
		// Done parsing
		
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		// Identifico el Tag Que Comienza
		if (localName.equals(SITE_TAG)) {

			// Comienza un site
			image = new Image();
			// Each site adds one to the count when it opens and one image to items when it closes.
			cantidadResultados++;
		}else if (localName.equals(THUMBNAIL_TAG)) {
			thumbnail = true;
		}else if (localName.equals(PIC_TAG)) {
			fullImage = true;
		}

	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		if (localName.equals(SITE_TAG)) {
			if (image != null) {
				items.add(image);
			}
			// Finaliza el Registro de un Resultado de la Consulta
			image = null;
		}
		thumbnail = false;
		fullImage = false;
	}
	
	/**
	 * Each flag stays set until the element ends. If the parser splits a text node into several
	 * chunks, they are appended to the url begun by the first.
	 */
	@Override
	public void characters(char ch[], int start, int length) {
		
		//Url de la miniatura
		if (thumbnail) {
			String aux = "";
			for (int i=0; i<length; i++)
				aux += ch[start + i];
			// thumbnail and pic must sit inside a site; otherwise image is null here.
			image.setUrlIcon((image.getUrlIcon() == null ? query : image.getUrlIcon())+aux);
		}
		else
			//Url de la imagen completa
			if (fullImage) {
				String aux = "";
				for (int i=0; i<length; i++)
					aux += ch[start + i];
				image.setUrlImage((image.getUrlImage() == null ? query : image.getUrlImage())+aux);
			}
		
	}
	
	/**
	 * Fija el total de resultados que arrojo el handler
	 * @param cantidadTotalResultados
	 */
	public void setCantidadResultados (int cantidadTotalResultados){
		// Replaces the count built up from site elements.
		cantidadResultados = cantidadTotalResultados;
	}

}
