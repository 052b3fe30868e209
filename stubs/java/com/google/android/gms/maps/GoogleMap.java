// Stand-in for Google Maps (GoogleMap): renders nothing; keeps its camera and markers for tests.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final UiSettings ajustes = new UiSettings();
	private final List<Marker> marcadores = new ArrayList<>();
	private CameraPosition camara = new CameraPosition(new LatLng(0, 0), 0);
	private OnCameraChangeListener oyenteCamara;
	private OnInfoWindowClickListener oyenteInfo;

	GoogleMap() {
	}

	public void setMapType(int type) {
	}

	public UiSettings getUiSettings() {
		return ajustes;
	}

	/**
	 * No permission check here; the library throws SecurityException when location permission is
	 * missing.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	/**
	 * Moves at once; like a real map, the camera-change listener (the one set by then) hears of
	 * it later on the main thread.
	 */
	public void moveCamera(CameraUpdate update) {
		final CameraPosition nueva = update.posicion;
		camara = nueva;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (oyenteCamara != null)
				oyenteCamara.onCameraChange(nueva);
		});
	}

	public CameraPosition getCameraPosition() {
		return camara;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		oyenteCamara = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options);
		marcadores.add(m);
		return m;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		oyenteInfo = listener;
	}

	public void clear() {
		marcadores.clear();
	}

	/** Test hook: the markers on the map, in the order added. */
	public List<Marker> getMarkers() {
		return marcadores;
	}

	/** Test hook: a tap on the marker's info window. */
	public void performInfoWindowClick(Marker marker) {
		if (oyenteInfo != null)
			oyenteInfo.onInfoWindowClick(marker);
	}
}
