// Stand-in for the support library's Fragment: a framework Fragment, so Android's own inflater
// makes it from a layout's <fragment> tag.
package android.support.v4.app;

/**
 * The library's Fragment does not extend the framework one.
 */
public class Fragment extends android.app.Fragment {
}
