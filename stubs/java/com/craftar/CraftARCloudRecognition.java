// Stand-in for CraftAR (CraftARCloudRecognition): no cloud; every collection loads, and a test hands
// in results by calling the response handler (the activity) itself.
package com.craftar;

import android.os.Handler;
import android.os.Looper;

public class CraftARCloudRecognition extends ImageRecognition {
	private static final CraftARCloudRecognition INSTANCIA = new CraftARCloudRecognition();

	public static CraftARCloudRecognition Instance() {
		return INSTANCIA;
	}

	public void setCraftARSearchResponseHandler(CraftARSearchResponseHandler handler) {
	}

	/** Here the recognition is its own search controller. */
	public CraftARCloudRecognition getSearchController() {
		return this;
	}

	/** The listener hears later, on the main thread, that the collection is ready. */
	public void setCollection(String token, final SetCollectionListener listener) {
		new Handler(Looper.getMainLooper()).post(listener::collectionReady);
	}
}
