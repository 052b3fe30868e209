// Stand-in for CraftAR (CraftARSDK): no camera; a capture "starts" its preview at once, and the
// finder only records whether it runs.
package com.craftar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CraftARSDK {
	private static final CraftARSDK INSTANCIA = new CraftARSDK();
	private CraftARCamera camara;
	private boolean buscando;

	public static CraftARSDK Instance() {
		return INSTANCIA;
	}

	public void init(Context context) {
	}

	/** Opens the camera; the activity hears of the started preview later on the main thread. */
	public void startCapture(final CraftARActivity activity) {
		camara = new CraftARCamera();
		new Handler(Looper.getMainLooper()).post(() -> activity.onPreviewStarted(640, 480));
	}

	/** Null until startCapture. */
	public CraftARCamera getCamera() {
		return camara;
	}

	public void setSearchController(CraftARCloudRecognition searchController) {
	}

	public void startFinder() {
		buscando = true;
	}

	public void stopFinder() {
		buscando = false;
	}

	/** Test hook: whether the finder runs. */
	public boolean isFinding() {
		return buscando;
	}
}
