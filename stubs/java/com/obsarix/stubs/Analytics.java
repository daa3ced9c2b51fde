/*
 * Stand-in for the analytics service, which can't be had here: each hit that CommonUtils hands it
 * is written to the log under the tag "Analytics", one line a hit, its fields split by " | ".
 */
package com.obsarix.stubs;

import android.text.TextUtils;
import android.util.Log;

public class Analytics {

	public static final String TAG = "Analytics";

	public static void send(String hitType, String... fields) {
		Log.i(TAG, hitType + ": " + TextUtils.join(" | ", fields));
	}
}
