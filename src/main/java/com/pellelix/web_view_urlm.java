package com.pellelix;

/**
 * Sitio web de un anuncio; se abre desde el detalle con el extra "url".
 */
public class web_view_urlm extends PaginaWeb {
}
