// Stand-in for Google Analytics v3 (EasyTracker): a Tracker; sessions start and stop silently.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {
	private static EasyTracker instancia;

	public static synchronized EasyTracker getInstance(Context context) {
		if (instancia == null)
			instancia = new EasyTracker();
		return instancia;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
