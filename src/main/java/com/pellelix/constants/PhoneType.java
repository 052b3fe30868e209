package com.pellelix.constants;

/**
 * The codes are strings, so compare them with equals, not ==.
 */
public class PhoneType {
	/**
	 * Indica el telefono principal
	 */
	public static final String MAIN_PHONE = "1";
	/**
	 * Indica solo el telefono secundario
	 */
	public static final String SECUNDARY_PHONE = "3";
	/**
	 * Indica el telefono de domicilios
	 */
	public static final String DOMICILIO_PHONE = "13";
}
