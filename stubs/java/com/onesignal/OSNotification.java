// Stand-in for OneSignal 3.x (OSNotification): a test fills payload and hands it to a handler.
package com.onesignal;

public class OSNotification {
	public OSNotificationPayload payload;
}
