/*
 * doInBackground sends the request off the main thread, stores the payment number and the HTTP
 * status in fields, and returns the balance text or null. onPostExecute runs back on the main
 * thread and reads those fields. It either picks an error dialog or starts
 * CheckMyAccDetailsActivity for a result that MainActivity handles.
 */
package com.obsarix.mobile.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.obsarix.mobile.R;
import com.obsarix.mobile.config.SWServices;
import com.obsarix.mobile.db.SwDbModel;
import com.obsarix.mobile.db.SwProperty;
import com.obsarix.mobile.sections.checkmyacc.CheckMyAccDetailsActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the account service for a payment number's balance in cents and opens the account screen
 * with it. An unknown number or a failed request shows a MessageDialog instead.
 */
public class GetAccountInfoTask extends AsyncTask<String, Void, String> {

	/**
	 * Must be a FragmentActivity, since a failure shows its dialog through the support fragment
	 * manager.
	 */
	private Activity mActivity;
	private String mPaymentNumber;
	/** The service's HTTP status, or -1 when it could not be reached. */
	private int mStatusCode = -1;

	public GetAccountInfoTask(Activity activity) {
		mActivity = activity;
	}

	@Override
	protected String doInBackground(String... params) {
		// Kept so onPostExecute can pass it on and look up a saved property.
		mPaymentNumber = params[0];
		try {
			// The number is URL-encoded as UTF-8 into the paymentNumber query parameter.
			URL url = new URL(SWServices.getAccountServiceConfig().get(0) + "?paymentNumber="
					+ URLEncoder.encode(mPaymentNumber, "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				// The request is sent here. If the connection fails, this throws before the status
				// is set, so the status stays -1.
				mStatusCode = connection.getResponseCode();
				if (mStatusCode != HttpURLConnection.HTTP_OK) {
					// Returns null but keeps the status, so onPostExecute can tell a 404 apart
					// from other failures.
					return null;
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				// Only the first line is read and trimmed, for example "12345" for $123.45. It is
				// passed on as text, not parsed.
				return reader.readLine().trim();
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			// The exception text is sent as an analytics hit, and any status already read is kept.
			CommonUtils.sendExceptionTracker(mActivity, e.toString());
			return null;
		}
	}

	@Override
	protected void onPostExecute(String balance) {
		if (balance == null) {
			// A 404 means the service does not know the number. Every other failure, -1 included,
			// gets the service error dialog.
			boolean notFound = mStatusCode == HttpURLConnection.HTTP_NOT_FOUND;
			MessageDialog.newInstance(
					mActivity.getString(notFound ? R.string.error_title_account_not_found : R.string.error_title_account_service),
					mActivity.getString(notFound ? R.string.error_message_account_not_found : R.string.error_message_account_service))
					.show(((FragmentActivity) mActivity).getSupportFragmentManager(), "error_account_info");
			return;
		}
		Intent intent = new Intent(mActivity, CheckMyAccDetailsActivity.class);
		intent.putExtra(CheckMyAccDetailsActivity.KEY_PAYMENT_NUMBER, mPaymentNumber);
		intent.putExtra(CheckMyAccDetailsActivity.KEY_BALANCE, balance);
		// A saved property adds its row id as KEY_PROPERTY_ID; a number that is not saved leaves
		// that extra out.
		SwProperty property = SwDbModel.getPropertyByPaymentNumber(mActivity, mPaymentNumber);
		if (property != null) {
			intent.putExtra(CheckMyAccDetailsActivity.KEY_PROPERTY_ID, property.getId());
		}
		// This is the request code that MainActivity.onActivityResult checks before it rebuilds
		// Check my account.
		mActivity.startActivityForResult(intent, Constants.REQUEST_CODE_CMA_DETAILS);
		mActivity.overridePendingTransition(R.anim.slide_up, R.anim.keep_stay);
	}
}
