// Stand-in for Google Analytics v3 (GAServiceManager): nothing is dispatched.
package com.google.analytics.tracking.android;

public class GAServiceManager {
	private static final GAServiceManager INSTANCIA = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return INSTANCIA;
	}

	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
	}
}
