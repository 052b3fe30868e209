// Stand-in for CraftAR (CraftARActivity): an Activity without a camera of its own.
package com.craftar;

import android.app.Activity;
import android.os.Bundle;

/** Calls the subclass's onPostCreate() once the activity is created (after onCreate and onStart). */
public abstract class CraftARActivity extends Activity {
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		onPostCreate();
	}

	public abstract void onPostCreate();

	public abstract void onPreviewStarted(int width, int height);

	public abstract void onCameraOpenFailed();
}
