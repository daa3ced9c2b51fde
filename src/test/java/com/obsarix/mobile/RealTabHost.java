/*
 * Declares shadows for TabHost and its TabSpec that implement no methods, so with them in place
 * every call reaches the framework's code.
 */
package com.obsarix.mobile;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code: Robolectric's ShadowTabHost finds the tab
 * widget only once the host sits in an activity's window, which CheckMyAccFragment's onCreateView
 * comes before, and its ShadowTabSpec keeps the indicator from the real TabHost.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
