/*
 * Collects string keys by topic: advertiser fields, coordinates and GPS, city and country, branch
 * data, map categories, query parameters, request origins and a phone count. No two values repeat,
 * so keys never overwrite each other when several are put in one Bundle.
 */
package com.pellelix.constants;

/**
 * Clase que almacena las cadenas correspondientes de todas las llaves que se usan en el Bundle
 */
public class IntentConstants {
    /**
     * The value, not the constant name, is what is written to the Bundle; changing a value breaks
     * any reader still using the old string.
     */
    public static final String COMP_ID_ADVERTISE = "compId";
    public static final String RATING_ADVERTISE = "rating";
    public static final String CATEGORIA_ADVERTISE = "categoria";
    public static final String LEMA_ADVERTISE = "lema";
    public static final String TELEFONO_ADVERTISE = "telefono";
    public static final String TELEFONO_SECUNDARIO_ADVERTISE = "telsecundario";
    public static final String TELEFONO_DOMICILIOS_ADVERTISE = "domicilios";
    public static final String EMAIL_ADVERTISE = "email";
    public static final String WEB_ADVERTISE = "web";
    public static final String LLAME_GRATIS_ADVERTISE = "llamegratis";
    public static final String DIRECCION_ADVERTISE = "direccion";
    public static final String TITULO_ADVERTISE = "titulo";
    public static final String BITMAP_ADVERTISE = "bitmap";
    public static final String ID_ADVERTISE = "id";
    public static final String LATITUD = "latitud";
    public static final String LONGITUD = "longitud";
    public static final String FOTOS_ADVERTISE = "fotos";
    public static final String LOGO_ADVERTISE = "logo";
    public static final String  CONSULTA_GPS = "gps";
    public static final String CITY_NAME = "city";
    public static final String COUNTRY_ID = "country";
    public static final String COMP_ID_BRANCH = "comp_id_banch";
    public static final String BRANCH_WITH_FILTER = "branch_with_filter";
    public static final String BRANCH_ID = "branchId";

    // Categorias del mapa
    public static final String MINIATURAS = "MINIATURAS";
    /**
     * MINIATURAS and GRANDES use their own names as values, so a string read back equals the
     * constant with no lookup.
     */
    public static final String GRANDES = "GRANDES";
    // Los elementos enviados a la clase RestClient
    public static final String PARAMETRO_CONSULTA = "parametro";
    public static final String PAIS_CONSULTA = "pais";
    public static final String CIUDAD_CONSULTA = "ciudad";

    // Indican de que clase viene una peticion RestClient
    public static final String FROM_BUSCADOR_TO_RESTCLIENT = "buscador_to_restclient";
    /**
     * A receiver can tell callers apart by equality on these three FROM_* values; a new caller
     * needs a string not used here.
     */
    public static final String FROM_CERCADEMI_TO_RESTCLIENT = "cercademi_to_restclient";
    public static final String FROM_MAPA_TO_RESTCLIENT = "mapa_to_restclient";

    public static final String TYPE_BRANCH = "type_branch";

    public static final String TOTAL_PHONES = "totalPhones";
}
