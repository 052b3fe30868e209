// Stand-in for CraftAR (CraftARSearchResponseHandler).
package com.craftar;

import java.util.ArrayList;

public interface CraftARSearchResponseHandler {
	void searchResults(ArrayList<CraftARResult> results, long searchTimeMillis, int requestCode);

	void searchFailed(CraftARError error, int requestCode);
}
