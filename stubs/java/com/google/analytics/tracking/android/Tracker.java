// Stand-in for Google Analytics v3 (Tracker): keeps the hits it is sent instead of sending them.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final Map<String, String> campos = new HashMap<>();
	private final List<Map<String, String>> hits = new ArrayList<>();

	public void set(String key, String value) {
		campos.put(key, value);
	}

	/** Keeps the hit with the fields set before it (e.g. "&cd"), unless the app opted out. */
	public void send(Map<String, String> params) {
		if (GoogleAnalytics.optOut())
			return;
		Map<String, String> hit = new HashMap<>(campos);
		hit.putAll(params);
		hits.add(hit);
	}

	/** Test hook: the hits sent so far, oldest first. */
	public List<Map<String, String>> getHits() {
		return hits;
	}
}
