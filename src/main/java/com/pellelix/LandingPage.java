package com.pellelix;

/**
 * Pagina de aterrizaje de una notificacion push; se abre con el extra "url".
 */
public class LandingPage extends PaginaWeb {
}
