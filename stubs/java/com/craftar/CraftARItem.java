// Stand-in for CraftAR (CraftARItem): a recognised item without AR content.
package com.craftar;

public class CraftARItem {
	public boolean isAR() {
		return false;
	}
}
