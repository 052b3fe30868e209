/*
 * Plain holder for one ad as the server sent it, filled in by the parser from the anuncio
 * attributes and text. Every field starts null and stays null if the response leaves it out.
 * Values are kept as the strings that were received, with no conversion to numbers and no check
 * against the values named in the field comments.
 */
package com.minotix.AdTwigLibrary.container;

/**
 * Anuncio recibido del servidor de anuncios.
 */
public class AdTwigAdverstise {

	/**Id de la aplicacion*/
	private String idApp;

	/**Id del anuncio*/
	private String idAdvertise;

	/**Espacio del anuncio*/
	private String space;

	/**Tipo de medio: "IMAGEN" u otro*/
	private String mediaType;

	/**Tipo de anuncio: "TEXTO" u otro*/
	private String advertiseType;

	/**Url de la imagen, o el texto de un anuncio de texto*/
	private String adBody;

	/**Enlace del anuncio; "0" si no tiene*/
	private String urlLink;

	public String getIdApp() {
		return idApp;
	}
	public void setIdApp(String idApp) {
		this.idApp = idApp;
	}
	public String getIdAdvertise() {
		return idAdvertise;
	}
	public void setIdAdvertise(String idAdvertise) {
		this.idAdvertise = idAdvertise;
	}
	public String getSpace() {
		return space;
	}
	public void setSpace(String space) {
		this.space = space;
	}
	public String getMediaType() {
		return mediaType;
	}
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
	public String getAdvertiseType() {
		return advertiseType;
	}
	public void setAdvertiseType(String advertiseType) {
		this.advertiseType = advertiseType;
	}
	public String getAdBody() {
		return adBody;
	}
	public void setAdBody(String adBody) {
		this.adBody = adBody;
	}
	public String getUrlLink() {
		return urlLink;
	}
	public void setUrlLink(String urlLink) {
		this.urlLink = urlLink;
	}
}
