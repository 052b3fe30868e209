// Stand-in for CraftAR (CraftARItemAR): an item with AR contents.
package com.craftar;

import java.util.ArrayList;
import java.util.Arrays;

public class CraftARItemAR extends CraftARItem {
	private final ArrayList<CraftARContent> contenidos;

	public CraftARItemAR(CraftARContent... contents) {
		contenidos = new ArrayList<>(Arrays.asList(contents));
	}

	@Override
	public boolean isAR() {
		return true;
	}

	public ArrayList<CraftARContent> getContents() {
		return contenidos;
	}
}
