// Stand-in for CraftAR (CraftARTracking): records what it tracks and whether it runs.
package com.craftar;

import java.util.ArrayList;
import java.util.List;

public class CraftARTracking {
	private static final CraftARTracking INSTANCIA = new CraftARTracking();
	private final List<CraftARItemAR> items = new ArrayList<>();
	private boolean siguiendo;

	public interface TrackingEventsHandler {
		void trackingStarted(CraftARItemAR item);

		void trackingLost(CraftARItemAR item);

		void trackingTimeoutOver();
	}

	public static CraftARTracking Instance() {
		return INSTANCIA;
	}

	public void setTrackingEventsHandler(TrackingEventsHandler handler) {
	}

	/** Null when the item was added. */
	public CraftARError addItem(CraftARItemAR item) {
		items.add(item);
		return null;
	}

	public void startTracking() {
		siguiendo = true;
	}

	public void stopTracking() {
		siguiendo = false;
	}

	public void removeAllItems() {
		items.clear();
	}

	/** Test hook: whether tracking runs. */
	public boolean isTracking() {
		return siguiendo;
	}

	/** Test hook: the items added and not removed. */
	public List<CraftARItemAR> getItems() {
		return items;
	}
}
