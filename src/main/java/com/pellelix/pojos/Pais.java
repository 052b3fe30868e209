/*
 * Holds one country's code, name and capital.
 */
package com.pellelix.pojos;

/**
 * Un pais de res/xml/paises.xml. toString da el nombre, que es lo que muestran los spinners.
 */
public class Pais {

	/** Codigo numerico del pais */
	private String codigo;
	private String name;
	private String capital;

	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCapital() {
		return capital;
	}
	public void setCapital(String capital) {
		this.capital = capital;
	}

	@Override
	public String toString() {
		// Returns null if no name was set.
		return name;
	}
}
