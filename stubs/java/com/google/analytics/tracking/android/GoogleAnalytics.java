// Stand-in for Google Analytics v3 (GoogleAnalytics): no hit leaves the machine.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** One instance per process, one {@link Tracker} per property id. */
public class GoogleAnalytics {
	private static GoogleAnalytics instancia;
	private final Map<String, Tracker> trackers = new HashMap<>();
	private boolean optOut;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instancia == null)
			instancia = new GoogleAnalytics();
		return instancia;
	}

	public Tracker getTracker(String trackingId) {
		Tracker t = trackers.get(trackingId);
		if (t == null) {
			t = new Tracker();
			trackers.put(trackingId, t);
		}
		return t;
	}

	public void setDryRun(boolean dryRun) {
	}

	public Logger getLogger() {
		// Each call gives a fresh logger that ignores the level; the library returns one shared
		// logger.
		return nivel -> { };
	}

	/** While opted out, trackers drop what they are sent. */
	public void setAppOptOut(boolean optOut) {
		this.optOut = optOut;
	}

	public boolean getAppOptOut() {
		return optOut;
	}

	static boolean optOut() {
		return instancia != null && instancia.optOut;
	}
}
