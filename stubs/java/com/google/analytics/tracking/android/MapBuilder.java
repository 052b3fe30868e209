// Stand-in for Google Analytics v3 (MapBuilder): builds a hit as a map of fields.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> campos = new HashMap<>();

	public static MapBuilder createAppView() {
		MapBuilder b = new MapBuilder();
		b.campos.put("&t", "appview");
		return b;
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder b = new MapBuilder();
		b.campos.put("&t", "event");
		b.campos.put("&ec", category);
		b.campos.put("&ea", action);
		b.campos.put("&el", label);
		b.campos.put("&ev", value == null ? null : value.toString());
		return b;
	}

	public Map<String, String> build() {
		return new HashMap<>(campos);
	}
}
