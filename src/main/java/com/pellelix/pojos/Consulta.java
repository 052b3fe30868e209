/*
 * Plain holder for one search's parameters, with no checks on any value. Every field is a string
 * except gpsCall and page, and only latitud, longitud and page start with something other than the
 * Java default.
 */
package com.pellelix.pojos;

/**
 * Una busqueda: criterio, ciudad y pais, o la posicion GPS. Una busqueda nueva empieza en la
 * pagina 1; latitud y longitud empiezan vacias, no null, porque el historial las guarda y lee su
 * largo.
 */
public class Consulta {

	private String id;
	private String criterio;
	private String ciudad;
	/** Codigo numerico del pais */
	private String pais;
	/** Nombre del pais que se envia al servicio */
	private String paisName;
	/**
	 * Because these start empty rather than null, getLatitud().length() is 0 for a non-GPS search
	 * instead of throwing.
	 */
	private String latitud = "";
	private String longitud = "";
	private boolean gpsCall;
	/**
	 * Starts at 1 rather than 0, so a caller that never sets it asks for the first page.
	 */
	private int page = 1;
	/** Nombre de la pantalla desde la que se busca */
	private String pageName;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCriterio() {
		return criterio;
	}
	public void setCriterio(String criterio) {
		this.criterio = criterio;
	}
	public String getCiudad() {
		return ciudad;
	}
	public void setCiudad(String ciudad) {
		this.ciudad = ciudad;
	}
	public String getPais() {
		return pais;
	}
	public void setPais(String pais) {
		this.pais = pais;
	}
	public String getPaisName() {
		return paisName;
	}
	public void setPaisName(String paisName) {
		this.paisName = paisName;
	}
	public String getLatitud() {
		return latitud;
	}
	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}
	public String getLongitud() {
		return longitud;
	}
	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}
	public boolean isGpsCall() {
		return gpsCall;
	}
	public void setGpsCall(boolean gpsCall) {
		this.gpsCall = gpsCall;
	}
	public int getPage() {
		return page;
	}
	/**
	 * There is no range check, so 0 or a negative page is stored as given.
	 */
	public void setPage(int page) {
		this.page = page;
	}
	public void setPageName(String pageName) {
		this.pageName = pageName;
	}
}
