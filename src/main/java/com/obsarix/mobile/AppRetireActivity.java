/*
 * Shows the activity_app_retire layout and nothing more: it reads no intent extras and wires no
 * listeners in code.
 */
package com.obsarix.mobile;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen AppRetireChecker opens once the app is retired: it says the app is no longer
 * supported and names the website.
 */
public class AppRetireActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_retire);
	}
}
