// Stand-in for Google Maps (CameraUpdate): the position a move goes to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	final CameraPosition posicion;

	CameraUpdate(CameraPosition posicion) {
		this.posicion = posicion;
	}
}
