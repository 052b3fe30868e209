// Stand-in for Google Maps (MarkerOptions): icon and anchor are accepted and ignored.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng posicion;
	String titulo;
	String snippet;

	public MarkerOptions position(LatLng latLng) {
		posicion = latLng;
		return this;
	}

	public MarkerOptions title(String title) {
		titulo = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}
}
