/*
 * Puts PayMyBillFragment straight into the window content, with no drawer, and gives it the first
 * say on Back.
 */
package com.obsarix.mobile;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.obsarix.mobile.sections.PayMyBillFragment;

/**
 * Hosts PayMyBillFragment for the account screen, which passes "property_id" (the payment number)
 * and "balance" (cents) as extras; they become the fragment's arguments.
 */
public class PayMyBillActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_section_pay_my_bill);
		// Only on first creation; after recreation the fragment manager brings the fragment back
		// with the same arguments.
		if (savedInstanceState == null) {
			PayMyBillFragment fragment = new PayMyBillFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	public void onBackPressed() {
		PayMyBillFragment fragment = (PayMyBillFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		// The fragment decides first; the activity handles Back only when the fragment returns
		// false.
		if (!fragment.handleBackPressed()) {
			super.onBackPressed();
		}
	}
}
