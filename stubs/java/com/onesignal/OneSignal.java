// Stand-in for OneSignal 3.x (OneSignal): no push service; a test delivers a push by calling the
// registered handler, and reads the handlers and tags through the static getters.
package com.onesignal;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {
	private static NotificationOpenedHandler abierta;
	private static NotificationReceivedHandler recibida;
	private static final Map<String, String> tags = new HashMap<>();

	public enum OSInFocusDisplayOption { None }

	public interface NotificationOpenedHandler {
		void notificationOpened(OSNotificationOpenResult result);
	}

	public interface NotificationReceivedHandler {
		void notificationReceived(OSNotification notification);
	}

	/** Each init replaces both handlers with the builder's, as the SDK does. */
	public static class Builder {
		private NotificationOpenedHandler abierta;
		private NotificationReceivedHandler recibida;

		public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
			abierta = handler;
			return this;
		}

		public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
			recibida = handler;
			return this;
		}

		public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
			return this;
		}

		/**
		 * Only stores the handlers, while the SDK's init also registers the device for pushes.
		 */
		public void init() {
			OneSignal.abierta = abierta;
			OneSignal.recibida = recibida;
		}
	}

	public static Builder startInit(Context context) {
		return new Builder();
	}

	/**
	 * Kept in memory only, while the SDK sends tags to OneSignal's servers.
	 */
	public static void sendTag(String key, String value) {
		tags.put(key, value);
	}

	/** Test hook: the opened handler of the last init. */
	public static NotificationOpenedHandler getNotificationOpenedHandler() {
		return abierta;
	}

	/** Test hook: the received handler of the last init. */
	public static NotificationReceivedHandler getNotificationReceivedHandler() {
		return recibida;
	}

	/** Test hook: the tags sent so far (mutable, so a test can clear it). */
	public static Map<String, String> getTags() {
		return tags;
	}
}
