package com.pellelix.utilities;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.pellelix.R;
import com.pellelix.pojos.Pais;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parsea un archivo que contiene los paises y sus correspondientes ciudades guardados previamente
 */
public class PaisesParser {

	/**
	 * Contexto de la Aplicacion
	 */
	private Context context = null;
	
	/**
	 * Parser utilzado para parsear el XML
	 */
	private XmlResourceParser parser = null;
	
	private final String PAIS_TAG = "pais";
	private final String PAISES_TAG = "paises";
	private final String CIUDAD_TAG = "ciudad";
	
	/**
	 * Attributes are read by position, not by name, so every pais element must list its attributes
	 * in the order codigo, name, capital.
	 */
	private final int CODIGO = 0;
	private final int NAME = 1;
	private final int CAPITAL = 2;
	
	/**
	 * Constructor de la Clase
	 * @param c Contexto de la Aplicacion
	 */
	public PaisesParser(Context c) {
		
		this.context = c;
	}
	
	/**
	 * Parsea el archivo de Paises y obtiene una lista con todos los paises
	 * @return La lista de paises
	 */
	public ArrayList<Pais> getPaises() {
		
		ArrayList<Pais> paises = null;
		// Each call opens a fresh parser over the bundled paises resource, and the finally block
		// closes it, so the field only ever holds the parser of the call in progress.
		parser = context.getResources().getXml(R.xml.paises);
		
		try {
			
			// Estado
			int eventType = parser.getEventType();

			// Se Siguen Parseando Registros Mientras No Se Llegue al Final Del Archivo XML
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {

					case XmlPullParser.START_TAG:

						// Nombre del Tag
						String qName = parser.getName().toLowerCase();

						// pais elements are expected inside paises, because this is where the list
						// they are added to is created. If no paises tag is found, null is
						// returned.
						if (qName.equals(this.PAISES_TAG)) {
							paises = new ArrayList<Pais>();
							paises.clear();
						}

						if (qName.equals(this.PAIS_TAG)) {
							
							Pais pais = new Pais();
							pais.setCodigo(parser.getAttributeValue(this.CODIGO));
							pais.setName(parser.getAttributeValue(this.NAME));
							pais.setCapital(parser.getAttributeValue(this.CAPITAL));
							paises.add(pais);
						}

						break;
				}

				// Siguiente Evento
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}

		// Se Retornan los Paises Parseados del Archivo XML
		return paises;
	}
	
	/**
	 * Parsea el XML de paises y obtiene las ciudades del pais indicado
	 * @return Un ArrayList<String> que corresponde a las ciudades del pais
	 */
	public List<String> getCiudades(String pais) {
		
		// Se crea un array list para almacenar las ciudades parseadas del archivo XML
		List<String> ciudades = new ArrayList<String>();
		String paisXml = "";
		parser = context.getResources().getXml(R.xml.paises);

		try {
			// Estado
			int eventType = parser.getEventType();

			// Se Siguen Parseando Registros Mientras No Se Llegue al Final Del Archivo XML
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {

					case XmlPullParser.START_TAG:

						// Nombre del Tag
						String qName = parser.getName().toLowerCase();

						if (qName.equals(this.PAISES_TAG)) {
							ciudades.clear();
						}
						
						if (qName.equals(this.PAIS_TAG)) {
							// Every ciudad that follows is credited to the most recent pais.
							paisXml = parser.getAttributeValue(this.NAME);
						}

						// The comparison is exact and case-sensitive. Only the first attribute of
						// each matching ciudad is kept.
						if ((qName.equals(this.CIUDAD_TAG)) && (paisXml.equals(pais))) {
							ciudades.add(parser.getAttributeValue(0));
						}
						
						break;
				}

				// Siguiente Evento
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}

		// Se Retornan las Ciudades Parseadas Desde el Archivo XML
		return ciudades;
	}
}
