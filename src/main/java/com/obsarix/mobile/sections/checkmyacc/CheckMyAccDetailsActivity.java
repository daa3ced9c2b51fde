/*
 * Shows one account's payment number, property name and balance, and leads on to paying the bill.
 * onCreate reads the property id, payment number and balance from the launching intent's extras,
 * prefers the saved property's payment number and name when the id is still stored, and splits the
 * balance into a dollars part and a cents part. The payment button, and the dialog it may raise,
 * both hand the stored payment number and balance to PayMyBillActivity through createResultIntent.
 * Back, the up button and a tap on the action bar title all close through selfClose, so every exit
 * uses the same slide-down animation.
 */
package com.obsarix.mobile.sections.checkmyacc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obsarix.mobile.PayMyBillActivity;
import com.obsarix.mobile.R;
import com.obsarix.mobile.db.SwDbModel;
import com.obsarix.mobile.db.SwProperty;
import com.obsarix.mobile.utils.CommonUtils;
import com.obsarix.mobile.utils.Constants;

import java.text.DecimalFormat;

public class CheckMyAccDetailsActivity extends ActionBarActivity {
	
	public static final String KEY_PAYMENT_NUMBER = "payment_number";
	public static final String KEY_PROPERTY_ID = "property_id";
	public static final String KEY_BALANCE = "balance";
	static final String ANALYTIC_TITLE_CHECK_MY_ACCOUNT = "Check my account";
	static final String ANALYTIC_ACTION_PAY_MY_BILL = "Pay my bill";

	/**
	 * Balance in cents as parsed from the extras. A negative value is shown with the alert message
	 * and the CR marker, and its sign is dropped from the displayed amount.
	 */
	private int mBalance;
	private String mPaymentNumber;
	private String mPropertyId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkmyacc_details);
		// A tap on the action bar title closes the screen, just as back does; if the title view
		// can't be found, no listener is set.
		View v = getActionBarTitleView();
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selfClose();
				}
			});
		}
		TextView tvAlertMsg = (TextView) findViewById(R.id.activity_cmad_alertmsg);
		TextView tvAcc = (TextView) findViewById(R.id.activity_cmad_account);
		TextView tvPn = (TextView) findViewById(R.id.activity_cmad_payment_number);
		TextView tvBal = (TextView) findViewById(R.id.activity_cmad_balance);
		TextView tvCent = (TextView) findViewById(R.id.activity_cmad_cent);
		Button btnPayment = (Button) findViewById(R.id.activity_btn_payment);
		btnPayment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handlePaymentClick();
			}
		});
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				mPropertyId = bundle.getString(KEY_PROPERTY_ID);
				mPaymentNumber = bundle.getString(KEY_PAYMENT_NUMBER);
				
				// find saved property name
				String propertyName = "ACCOUNT";	// default
				SwProperty swProperty = null;
				if (!TextUtils.isEmpty(mPropertyId)) {
					swProperty = SwDbModel.getPropertyById(this, mPropertyId);
					// When a property id is given and still saved, the saved payment number
					// replaces the one passed in the extras.
					if (swProperty != null) {
						mPaymentNumber = swProperty.getPaymentNumber();
					}
				}
				
				tvPn.setText(mPaymentNumber);
				if (swProperty != null) { 
					propertyName = swProperty.getPropertyName();
				}
				if (!TextUtils.isEmpty(propertyName)) {
					tvAcc.setText(propertyName);
				}

				// A missing or non-numeric balance string makes parseInt throw
				// NumberFormatException.
				mBalance = Integer.parseInt(bundle.getString(KEY_BALANCE));

				if (mBalance < 0) {
					tvAlertMsg.setVisibility(View.VISIBLE);
					TextView tvCr = (TextView) findViewById(R.id.activity_cmad_cr);
					tvCr.setVisibility(View.VISIBLE);
				}
				// balance is in cents: dollars and cents are shown separately
				DecimalFormat formatter = new DecimalFormat("#,###,###");
				// Example: a balance of -123405 shows the alert and CR, its absolute value 123405
				// divided by 100 gives 1234, shown as "1,234", and 123405 % 100 gives 5.
				tvBal.setText(formatter.format(Math.abs(mBalance) / 100));
				String cent = String.valueOf(Math.abs(mBalance) % 100);
				// Remainders below 10 are padded, so 5 becomes "05" and the text reads ".05"
				// rather than ".5".
				if (cent.length() == 1) {
					cent = "0" + cent;
				}
				tvCent.setText("." + cent);
			}
		}	
		
		// setup action bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);	// indicating this activity hierarchically belongs to its parent
		actionBar.setTitle(R.string.title_section_check_my_acc);
		actionBar.setIcon(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));
	}

	/**
	 * From Honeycomb on, the title view's id is looked up in the framework's resources, and before
	 * that the app's own compat id is used. getIdentifier returns 0 when no such id exists, which
	 * makes this return null.
	 */
	protected View getActionBarTitleView() {
	    int id = 0;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        id = getResources().getIdentifier("action_bar_title", "id", "android");
	    }
	    else {
	        id = R.id.action_bar_title;
	    }
	    return id > 0 ? findViewById(id) : null;
	}

	/**
	 * Balances above Constants.MAX_PAYMENT_AMOUNT first show a dialog, and that dialog's OK button
	 * still opens the payment screen. Otherwise the payment screen opens at once.
	 */
	private void handlePaymentClick() {
		// check balance first
		if (mBalance > Constants.MAX_PAYMENT_AMOUNT) {
			// refuse payment
			DialogFragment fragment = Exceed1000ConfirmationDialog.newInstance();
			fragment.show(getSupportFragmentManager(), "dialog_exceed1000");
		} else {
			Context ctx = getApplicationContext(); 
			Intent paybill = new Intent(ctx, PayMyBillActivity.class);
			paybill = createResultIntent(paybill);
			// Starting an activity from the application context, rather than from an activity,
			// requires FLAG_ACTIVITY_NEW_TASK.
			paybill.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(paybill);
			CommonUtils.sendEventTracker(this, ANALYTIC_TITLE_CHECK_MY_ACCOUNT, ANALYTIC_ACTION_PAY_MY_BILL, "Null");
		}
	}

	@Override
	public void onBackPressed() {
		selfClose();
	}

	private void selfClose() {
		finish();
		// Must follow finish(): it gives no enter animation and slide_down as the exit animation
		// of this screen.
		overridePendingTransition(0, R.anim.slide_down);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {
        case android.R.id.home: // Respond to the action bar's "Home" button
			// back to check my account management UI
        	Intent intent = new Intent();
			// The caller shows the payment number tab.
			intent.putExtra("current_item", Constants.PAYMENT_NUMBER);
			// RESULT_CANCELED is returned along with the extra, so the caller gets the tab to show
			// but no result data.
			setResult(RESULT_CANCELED, intent);
        	selfClose();
        	break;
        default:
        	handled = super.onOptionsItemSelected(item);
        	break;
        }
		
		return handled;
	}

	/**
	 * Raised when the balance exceeds the payment limit. OK opens PayMyBillActivity from the
	 * hosting activity with the same extras and analytics event as a direct payment, while Cancel
	 * only lets the dialog close.
	 */
	public static class Exceed1000ConfirmationDialog extends DialogFragment {
	
		static Exceed1000ConfirmationDialog newInstance() {
			return new Exceed1000ConfirmationDialog();
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity())
			.setTitle("Maximum payment")
			.setMessage("The maximum payment per transaction is $1000.")
	        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	// The cast assumes the dialog is only shown by CheckMyAccDetailsActivity, as
	            	// handlePaymentClick does.
	            	CheckMyAccDetailsActivity act = (CheckMyAccDetailsActivity) getActivity();
            		Intent paybill = new Intent(act, PayMyBillActivity.class);
        			paybill = act.createResultIntent(paybill);
            		act.startActivity(paybill);
            		CommonUtils.sendEventTracker(act, ANALYTIC_TITLE_CHECK_MY_ACCOUNT, ANALYTIC_ACTION_PAY_MY_BILL, "Null");
	            }
	        }
	    	)
	        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	               	// only dismiss
	            }
	        })
	        .create();
        }
	}

	/**
	 * Puts the current payment number under KEY_PROPERTY_ID and the balance in cents, as an int,
	 * under KEY_BALANCE into the given intent, and returns that same intent.
	 */
	public Intent createResultIntent(Intent intent) {
		intent.putExtra(KEY_PROPERTY_ID, mPaymentNumber);
		intent.putExtra(KEY_BALANCE, mBalance);
		return intent;
	}       

}
