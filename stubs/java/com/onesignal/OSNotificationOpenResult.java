// Stand-in for OneSignal 3.x (OSNotificationOpenResult).
package com.onesignal;

public class OSNotificationOpenResult {
	public OSNotification notification;
	public OSNotificationAction action;
}
