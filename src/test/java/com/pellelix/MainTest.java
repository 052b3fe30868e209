/*
 * With nothing stored, the splash screen sets the OneSignal city tag. After 5.5 s it starts
 * CoverLocation with the title, body and landing URL of the push opened in the meantime.
 */
package com.pellelix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash screen opens the next screen after 5.5 s and forwards the opened push. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void splashOpensCoverLocationWithThePushThatWasOpened() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// With no city stored, the tag is the lower-case "bogotá".
		assertEquals("bogotá", OneSignal.getTags().get("ciudad"));

		OSNotificationOpenResult result = new OSNotificationOpenResult();
		result.action = new OSNotificationAction();
		result.notification = new OSNotification();
		result.notification.payload = new OSNotificationPayload();
		result.notification.payload.title = "Oferta";
		result.notification.payload.body = "Dos por uno";
		// The landing key in additionalData becomes the url extra. When it is absent,
		// HomeScreenTest sees "sinlanding" instead.
		result.notification.payload.additionalData = new JSONObject().put("landing", "http://promo.example/");
		// The handler is fetched from OneSignal after setup, so Main must have registered it while
		// it was created.
		OneSignal.getNotificationOpenedHandler().notificationOpened(result);

		// The intent is started only once the splash wait has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CoverLocation.class.getName(), next.getComponent().getClassName());
		assertEquals("Oferta", next.getStringExtra("title"));
		assertEquals("Dos por uno", next.getStringExtra("content"));
		assertEquals("http://promo.example/", next.getStringExtra("url"));
	}
}
