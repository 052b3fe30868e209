/*
 * SAX handler that builds a list of Advertise objects from a listing response. Each advertise
 * element opens a current object. Product, address and phone elements then fill it, since they
 * write to that current object and so must appear inside an advertise element. Its end tag appends
 * the object to the list. The first menu element supplies the category name and total count. Menu
 * elements that follow a refinement element are collected as recommendation names. The getters are
 * meant to be read after the parse ends.
 */
package com.pellelix.wsclient;

import android.util.Log;

import com.pellelix.constants.PhoneType;
import com.pellelix.constants.ProductType;
import com.pellelix.pojos.Advertise;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WSHandler extends DefaultHandler {

	// ------------------------------------
	// Definicion de Tags de confguracion
	// ------------------------------------
	private static final String ADVERTISE_TAG = "advertise";
	private static final String PRODUCT_TAG = "product";
	private static final String ADDRESS_TAG = "address";
	private static final String PHONE_TAG = "phone";
	private static final String MENU_TAG = "menu";
	private static final String REFINEMENT_TAG = "refinement";
	
	// El objeto 'publicacion'
	private Advertise newAdvertise = null;

	// La lista de objetos 'Advertise'
	private ArrayList<Advertise> items;

	/**
	 * Created anew for each phones element. Phone elements append to it, and the phones end tag
	 * attaches it to the current advertise.
	 */
	private List<String> totalPhones;
	/**
	 * The null check in startElement means only the first menu element sets this. A later
	 * setCategoria(null) would let the next menu overwrite it.
	 */
	private String categoria=null;
	private int cantidadTotalResultados=0;
	/**
	 * Once a refinement element is seen this stays true for the rest of the parse, so every later
	 * menu element is recorded as a recommendation.
	 */
	private boolean recomendados = false;
	private ArrayList<String> recomendaciones;
	
	
	@Override
	public void startDocument() throws SAXException {
		// A new list per document means parsing again with the same handler discards earlier
		// results.
		items = new ArrayList<Advertise>();
		items.clear();
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String namespaceURI, String localName,	String qName, Attributes atts) throws SAXException {

		if (localName.equals(ADVERTISE_TAG)) {
			newAdvertise  = new Advertise();
			newAdvertise.setId(atts.getValue("id"));
			newAdvertise.setName(atts.getValue("name"));
			newAdvertise.setCommercialName(atts.getValue("commercialName"));
			newAdvertise.setLatitud(atts.getValue("latitude"));
			newAdvertise.setLongitud(atts.getValue("longitude"));
			newAdvertise.setEmail(atts.getValue("email"));
			newAdvertise.setRaiting(atts.getValue("rating"));
			newAdvertise.setCompId(atts.getValue("compId"));
			newAdvertise.setHasBranches(atts.getValue("moreBranches"));
			newAdvertise.setBranchId(atts.getValue("branchId"));
			
			// The sentinel -1 is stored as an empty string. For example distance="-1" gives "" and
			// distance="2.5" gives "2.5".
			if(atts.getValue("distance").equals("-1")){
				newAdvertise.setDistance("");
			}else{
				newAdvertise.setDistance(atts.getValue("distance"));
			}
			
			
		} else if (localName.equals(PRODUCT_TAG)) {
			String atributo = atts.getValue("typeId");
			if (atributo.equalsIgnoreCase(ProductType.WEB) || atributo.equalsIgnoreCase(ProductType.WEB2)) {
				newAdvertise.setWeb(atts.getValue("value"));
			} else if (atributo.equalsIgnoreCase(ProductType.LOGO)) {
				newAdvertise.setLogo(atts.getValue("value"));
			} else if (atributo.equalsIgnoreCase(ProductType.LEMA)) {
				newAdvertise.setLema(atts.getValue("value"));
			} else if (atributo.equalsIgnoreCase(ProductType.LLAME_GRATIS)) {
				newAdvertise.setLlameGratis(atts.getValue("value"));
			} else if (atributo.equalsIgnoreCase(ProductType.FOTOS)) {
				newAdvertise.setFotos(atts.getValue("value"));
			}
		} else if (localName.equals(ADDRESS_TAG)) {
			newAdvertise.setDireccion(atts.getValue("street"));
			newAdvertise.setCityName(atts.getValue("cityName"));
			
		} else if(localName.equals("phones")){
			totalPhones = new ArrayList<String>();
			
		} else if(localName.equals(PHONE_TAG)){
			String atributo = atts.getValue("type");
			// Each entry is number, typename and freecall joined. For example number 555, typename
			// Home and freecall false give "555=Home, false". A missing attribute appears as
			// "null".
			totalPhones.add(atts.getValue("number")+"="+atts.getValue("typename")+", "+atts.getValue("freecall"));
			if(atributo.equalsIgnoreCase(PhoneType.MAIN_PHONE)){
				newAdvertise.setMainPhone(atts.getValue("number"));
			
			}else if(atributo.equalsIgnoreCase(PhoneType.SECUNDARY_PHONE)){
				newAdvertise.setSecundaryPhone(atts.getValue("number"));
			
			}else if(atributo.equalsIgnoreCase(PhoneType.DOMICILIO_PHONE)){
				newAdvertise.setDomicilioPhone(atts.getValue("number"));
			}
			
		} else if(localName.equals(MENU_TAG) && categoria == null){
			categoria = atts.getValue("name");
			// A non-numeric count throws NumberFormatException, which ends the parse.
			cantidadTotalResultados = Integer.parseInt(atts.getValue("count"));
			Log.i("TotalResultados",""+cantidadTotalResultados);
			
		} else if(localName.equals(REFINEMENT_TAG)){
			recomendados = true;
			// Each refinement element starts a fresh list, so only menus after the last refinement
			// are returned.
			recomendaciones = new ArrayList<String>();
			recomendaciones.clear();
			
		} else if(localName.equals(MENU_TAG) && recomendados){
			String recomendacion;
			
			recomendacion = atts.getValue("name");
			recomendaciones.add(recomendacion);
		}
	}

	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// The current object is cleared after it is added, so stray product or phone elements
		// outside an advertise have no object to write to.
		if (localName.equals(ADVERTISE_TAG)) {
			if (newAdvertise != null) {
			    items.add(newAdvertise);
			}
			newAdvertise = null;
		} else if(localName.equals("phones")){
			newAdvertise.setTotalPhones(totalPhones);
		}
	}

	
	@Override
	public void characters(char[] ch, int start, int length) {
		
	}

	
	/**
	 * Returns the handler's own list, which is null until a document has started.
	 */
	public ArrayList<Advertise> getItems() {
		return items;
	}

	
	public String getCategoria() {
		return categoria;
	}

	
	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}

	public int getCantidadTotalResultados() {
		return cantidadTotalResultados;
	}

	public void setCantidadTotalResultados(int cantidadTotalResultados) {
		this.cantidadTotalResultados = cantidadTotalResultados;
	}

	/**
	 * Null if the response contained no refinement element.
	 */
	public ArrayList<String> getRecomendaciones() {
		return recomendaciones;
	}
}
