/*
 * Receives OneSignal notification-received callbacks and only prints a fixed line; nothing from
 * the notification is read.
 */
package com.pellelix.pojos;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

public class ClassNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
	@Override
	public void notificationReceived(OSNotification notification) {
	 System.out.println("OneSignal clase NotificationReceivedHandler");
	}
}
