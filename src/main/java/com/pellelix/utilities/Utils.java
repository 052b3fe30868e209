/*
 * Static text helpers that keep no state.
 */
package com.pellelix.utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Utilidades de texto.
 */
public class Utils {

	/**
	 * Codifica un texto en UTF-8 para ponerlo en una url, p. ej. "comida rápida" da
	 * "comida+r%C3%A1pida".
	 * @param texto texto a codificar
	 * @return el texto codificado
	 */
	public static String convertUTF8Strings(String texto) {
		try {
			// URLEncoder applies form encoding, so a space becomes "+" rather than "%20".
			return URLEncoder.encode(texto, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 siempre existe
			throw new AssertionError(e);
		}
	}
}
