// Stand-in for Google Maps (Marker).
package com.google.android.gms.maps.model;

public final class Marker {
	private final LatLng posicion;
	private final String titulo;
	private final String snippet;

	/**
	 * Public here, while in the library only GoogleMap.addMarker creates markers.
	 */
	public Marker(MarkerOptions options) {
		posicion = options.posicion;
		titulo = options.titulo;
		snippet = options.snippet;
	}

	public LatLng getPosition() {
		return posicion;
	}

	public String getTitle() {
		return titulo;
	}

	public String getSnippet() {
		return snippet;
	}
}
