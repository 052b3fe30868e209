/*
 * Holds shared-preference strings: two display names, two ids kept as strings, a file name and key
 * names.
 */
package com.pellelix.constants;

/**
 * Clase que almacena las cadenas relacionadas a las preferencias compartidas
 */
public class Preferencias {
    public static final String BOGOTA = "Bogotá";
    public static final String COLOMBIA_NAME = "Colombia";
    public static final String CITY = "0";
    public static final String COLOMBIA = "1";
    public static final String PREFERENCIAS_PUBLICAR = "preferencias_publicar.com";
    public static final String IMEI= "imei";
    /**
     * PAIS and CIUDAD repeat the values of IntentConstants.PAIS_CONSULTA and CIUDAD_CONSULTA, yet
     * changing one does not change the other.
     */
    public static final String PAIS = "pais";
    public static final String CIUDAD = "ciudad";
    public static final String PAIS_NAME = "paisName";

    public static final String IMEI_VALUE = "";
}
