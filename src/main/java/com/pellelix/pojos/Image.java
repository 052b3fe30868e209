/*
 * Holds one photo's two urls and its thumbnail. The Bitmap is kept by reference, so this object
 * keeps the bitmap's memory in use for as long as the object itself is held.
 */
package com.pellelix.pojos;

import android.graphics.Bitmap;

/**
 * Una foto de un anuncio: url de la miniatura, url de la foto grande y la miniatura descargada
 * (null hasta que se descarga).
 */
public class Image {

	private String urlIcon;
	private String urlImage;
	private Bitmap thumbnail;

	public String getUrlIcon() {
		return urlIcon;
	}
	public void setUrlIcon(String urlIcon) {
		this.urlIcon = urlIcon;
	}
	public String getUrlImage() {
		return urlImage;
	}
	public void setUrlImage(String urlImage) {
		this.urlImage = urlImage;
	}
	public Bitmap getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}
}
