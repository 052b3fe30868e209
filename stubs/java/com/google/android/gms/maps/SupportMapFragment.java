// Stand-in for Google Maps (SupportMapFragment): draws nothing and holds one GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {
	private final GoogleMap mapa = new GoogleMap();

	/** An empty view, since a layout's fragment must make one. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	/**
	 * Never null here, while the library's getMap could return null when the map was unavailable.
	 */
	public GoogleMap getMap() {
		return mapa;
	}
}
