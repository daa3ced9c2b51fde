/*
 * Stand-in for the backport switch widget library, which no registry serves: the platform's own
 * Switch under the library's name, so that layouts inflate it and the settings rows toggle.
 */
package org.jraf.android.backport.switchwidget;

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {

	/**
	 * Only the constructor used by layout inflation is given; the library's Switch, like the
	 * platform's, can also be built from a Context alone.
	 */
	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
