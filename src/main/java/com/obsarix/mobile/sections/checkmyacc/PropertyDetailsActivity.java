/*
 * Edits a saved property, or creates a new one, from a payment number and an optional name.
 * onCreate loads the property whose id arrives as the "_id" extra; when there is none, save
 * inserts a new record instead of updating. The payment number is typed on the custom keypad,
 * whose Go key calls save, as does the Save menu item. save rejects empty, badly formed and
 * already-saved numbers with a dialog and closes the screen only after a successful write.
 */
package com.obsarix.mobile.sections.checkmyacc;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obsarix.mobile.R;
import com.obsarix.mobile.db.SwDbModel;
import com.obsarix.mobile.db.SwProperty;
import com.obsarix.mobile.utils.CommonUtils;
import com.obsarix.mobile.utils.Constants;
import com.obsarix.mobile.utils.CustomizedKeyboardView;
import com.obsarix.mobile.utils.MessageDialog;
import com.obsarix.mobile.utils.OnGoClickListener;

public class PropertyDetailsActivity extends ActionBarActivity {
	
	private EditText mEdtPaymentNumber;
	private EditText mEdtPropertyName;
	private CustomizedKeyboardView mKeyboardView;
	/**
	 * Property being edited; null means a new one will be created. save assigns it after an
	 * insert.
	 */
	private SwProperty mSwProperty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_details);
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String id = bundle.getString("_id");
				mSwProperty = SwDbModel.getPropertyById(this, id);
			}
		}
		
		mEdtPaymentNumber = (EditText) findViewById(R.id.fragment_nested_pd_edt_payment_number);
		mEdtPropertyName = (EditText) findViewById(R.id.fragment_nested_pd_edt_property_name);
		// Only the name field uses the system keyboard, so it is hidden when that field loses
		// focus.
		mEdtPropertyName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// hide virtual keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		
		// setup customized keyboard view
		CommonUtils.disableSoftInputFromAppearing(mEdtPaymentNumber);
		mKeyboardView = (CustomizedKeyboardView) findViewById(R.id.keyboardview);
		mKeyboardView.setEditText(mEdtPaymentNumber);
		mKeyboardView.hideNavigationBar();
		mKeyboardView.setOnGoClickListener(new OnGoClickListener() {
			@Override
			public void onGoClicked() {  
				save();
			}
		});
		
		if (mSwProperty != null) {
			mEdtPaymentNumber.setText(mSwProperty.getPaymentNumber());
			mEdtPropertyName.setText(mSwProperty.getPropertyName());
		}

		// setup action bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.title_section_proterty_details);
		actionBar.setIcon(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pd_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	boolean handled = true;
	switch (item.getItemId()) {
        case R.id.action_cancel:
            selfClose();
            break;
        case R.id.action_save:
            // save always returns true, so the Save item counts as handled even when a dialog
            // refuses the input.
            handled = save();
            break;
        default:
        	handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	private boolean save() {
		String paymentNumber = mEdtPaymentNumber.getText().toString().trim();
		if (TextUtils.isEmpty(paymentNumber)) {
			MessageDialog error = MessageDialog.newInstance(getString(R.string.error_title_payment_number),
					getString(R.string.error_message_payment_number));
			error.show(getSupportFragmentManager(), "error_payment_number");
		} else {
			if (paymentNumber.length() == Constants.PAYMENT_NUMBER_SIZE
					&& CommonUtils.checkDigitValid(paymentNumber)) {
				// Looks for any saved property that already uses this payment number.
				SwProperty property = SwDbModel.getPropertyByPaymentNumber(this, paymentNumber);
				// if there is a property in saved list
				if (property != null) {
					// check if the property is the property opened in this screen
					boolean isExisted = true;
					// A match is allowed only when editing, and only when the typed number equals
					// the edited property's stored number, meaning the number is unchanged. Any
					// other match, including every match for a new property, shows the duplicate
					// dialog and leaves the screen open.
					if (mSwProperty != null) {
						if (TextUtils.equals(paymentNumber, mSwProperty.getPaymentNumber())) {
							isExisted = false;
						}
					}
					if (isExisted) {
						MessageDialog error = MessageDialog.newInstance(getString(R.string.error_title_existed_payment_number),
								getString(R.string.error_message_existed_payment_number));
						error.show(getSupportFragmentManager(), "error_invalid_payment_number");
						return true;
					}
				}
				String propertyName = mEdtPropertyName.getText().toString().trim();
				String displayName = null;
				// With no name typed, the display name falls back to the payment number, while the
				// stored property name stays empty.
				if (TextUtils.isEmpty(propertyName)) {
					displayName = paymentNumber;
				} else {
					displayName = propertyName;
				}
				if (mSwProperty != null) {
					mSwProperty.setPaymentNumber(paymentNumber);
					mSwProperty.setPropertyName(propertyName);
					mSwProperty.setDisplayName(displayName);
					SwDbModel.updateProperty(this, mSwProperty);
				} else {
					mSwProperty = new SwProperty();
					mSwProperty.setPaymentNumber(paymentNumber);
					mSwProperty.setPropertyName(propertyName);
					mSwProperty.setDisplayName(displayName);
					SwDbModel.insertProperty(this, mSwProperty);
				}
				// Reached only after a successful update or insert; every error path leaves the
				// screen open.
				selfClose();
			} else {
				MessageDialog error = MessageDialog
						.newInstance(
								getString(R.string.error_title_invalid_payment_number),
								getString(R.string.error_message_invalid_payment_number));
				error.show(getSupportFragmentManager(),
						"error_invalid_payment_number");
			}
		}    
		return true;
	}
	
	private void selfClose() {
		finish();
		overridePendingTransition(0, R.anim.slide_down);
	}

	
	@Override
	public void onBackPressed() {
		// make keyboard invisible
		if (mKeyboardView != null && mKeyboardView.getVisibility() == View.VISIBLE) {
			mKeyboardView.setVisibility(View.GONE);
		} else {
			selfClose();
		}
	}
}
