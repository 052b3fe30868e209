// Stand-in for Google Mobile Ads (AdView): there is no ad network, so every load ends in no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private AdListener oyente;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	/** No ad is ever shown, so the banner slot takes no room unless its size is fixed. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
	}

	public void setAdUnitId(String adUnitId) {
	}

	/** Tells the listener set by then, later on the main thread, that no ad was found. */
	public void loadAd(AdRequest request) {
		// Loads even when size and unit id were never set, where the library's loadAd throws
		// IllegalStateException.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (oyente != null)
				oyente.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		});
	}

	public void setAdListener(AdListener listener) {
		oyente = listener;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
