package com.pellelix.wsclient;

import android.util.Log;

import com.pellelix.pojos.Image;

import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PicturesRestClient {
	private String consulta;
	private int cantidadTotalResultados;
	
	/**
	 * Constructor de PicturesRestClient
	 * @param consulta url de la consulta de imagenes.
	 */
	public PicturesRestClient (String consulta) {
		this.consulta = consulta;
	}
	
	/**
	 * Hace la llamada al servicio REST con la url 
	 * previamente configurada en el constructor.
	 * @return ArrayList<Image> 
	 */
	public ArrayList<Image> callWebService () {
		
		ArrayList<Image> items = null;
		
		try {
			
			URL url = new URL(consulta);
			Log.i("URL EFECTIVA", consulta);
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();

			// Define the Handler that Parses the Incoming XML
			PicturesWSHandler wsHandler = new PicturesWSHandler(consulta);

			// Set Handler
			xmlReader.setContentHandler(wsHandler);

			//Parse the XML Stream Provided by the Connection to the Service
			xmlReader.parse(new InputSource(url.openStream()));
			// The total comes from the handler's count of site elements. If parsing fails it keeps
			// its previous value, 0 at first.
			cantidadTotalResultados = wsHandler.getCantidadResultados();
			Log.i("Cantidad de imagenes", ""+cantidadTotalResultados);
			
			items = wsHandler.getItems();
				
		}
		catch (Exception e) {
			e.printStackTrace();
			items = null;
		}
		
		return items;
	}
	
	/**
	 * Retorna el total de Resultados que trajo la consulta del WS
	 */
	public int getCantidadTotalResultados () {
		return cantidadTotalResultados;
	}

}
