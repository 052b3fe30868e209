// Stand-in for OneSignal 3.x (OSNotificationPayload): the fields the handlers read.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
	public String title;
	public String body;
	public JSONObject additionalData;
}
