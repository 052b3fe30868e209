// Stand-in for OneSignal 3.x (OSNotificationAction).
package com.onesignal;

public class OSNotificationAction {
	public enum ActionType { Opened, ActionTaken }

	public ActionType type;
}
