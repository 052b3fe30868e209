// Stand-in for the support library's FragmentActivity: its fragments are the framework's.
package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;

public class FragmentActivity extends Activity {
	/**
	 * Gives the framework manager, where the library returns its own support one.
	 */
	public FragmentManager getSupportFragmentManager() {
		return getFragmentManager();
	}
}
