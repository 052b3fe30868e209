// Stand-in for CraftAR (CraftARResult): a test builds one to hand to searchResults.
package com.craftar;

public class CraftARResult {
	private final CraftARItem item;

	public CraftARResult(CraftARItem item) {
		this.item = item;
	}

	public CraftARItem getItem() {
		return item;
	}
}
