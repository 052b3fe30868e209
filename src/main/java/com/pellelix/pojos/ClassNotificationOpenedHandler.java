/*
 * Handles the user opening a OneSignal notification. It copies the payload's title and body into
 * fields and takes the URL from the "landing" key of the additional data. The three values are
 * printed to standard output, and each newly opened notification overwrites them.
 */
package com.pellelix.pojos;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
	
	
	/**
	 * Package-visible and overwritten on every notificationOpened call, so these fields hold only
	 * the most recently opened notification.
	 */
	String title;
	String content;
	String url;
	
	@Override
	public void notificationOpened(OSNotificationOpenResult result) {
	    System.out.println("OneSignal clase NotificationOpenedHandler");
	    JSONObject data = result.notification.payload.additionalData;
	    title = result.notification.payload.title;
		content = result.notification.payload.body;
		// Without additional data, or when the data has no "landing" key, the url is
		// "sinlanding".
		if(data != null) {
			try {
				url = data.getString("landing");
			} catch (JSONException e) {
				e.printStackTrace();
				url = "sinlanding";
			}
		} else
			url = "sinlanding";
			
		System.out.println("OneSignal clase NotificationOpenedHandler title "+title);
		System.out.println("OneSignal clase NotificationOpenedHandler content "+content);
		System.out.println("OneSignal clase NotificationOpenedHandler url "+url);
	}
}
