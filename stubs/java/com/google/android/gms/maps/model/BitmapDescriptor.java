// Stand-in for Google Maps (BitmapDescriptor): nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
