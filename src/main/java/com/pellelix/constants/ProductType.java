package com.pellelix.constants;

/**
 * Clase donde se definen las cadenas correspondientes al tipo de producto a pedir
 */

public class ProductType {
	/**
	 * Codes are strings and not in numeric order; compare them with equals.
	 */
	public static final String WEB = "1";
	public static final String WEB1 = "3";
	public static final String WEB2 = "4";
	public static final String  LEMA = "8";
	public static final String LOGO = "6";
	public static final String FOTOS = "60";
	public static final String LLAME_GRATIS = "37";
}
