// Stand-in for CraftAR (CraftARCamera): there is nothing to focus.
package com.craftar;

public class CraftARCamera {
	CraftARCamera() {
	}

	public void triggerAutoFocus() {
	}
}
