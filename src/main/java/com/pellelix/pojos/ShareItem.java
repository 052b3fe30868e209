/*
 * A display name and a drawable resource id, set only in the constructor since the class has no
 * setters.
 */
package com.pellelix.pojos;

/**
 * Una opcion de la galeria de compartir: su nombre (el texto que la identifica) y su icono.
 */
public class ShareItem {

	private String nombre;
	/** Id del drawable del icono */
	private int icono;

	public ShareItem(String nombre, int icono) {
		this.nombre = nombre;
		this.icono = icono;
	}

	public String getNombre() {
		return nombre;
	}
	public int getIcono() {
		return icono;
	}
}
