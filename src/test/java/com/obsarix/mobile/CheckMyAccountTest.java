/*
 * Robolectric tests of the Check my account flow against the stub service; each test starts the
 * server and ends with it stopped. Digits are typed through the numpad buttons, and Go triggers
 * the lookup. The started CheckMyAccDetailsActivity is then built from its intent to check the
 * balance display, the Up button, the result returned to MainActivity and the Pay button.
 * Config.CurrentMode is static, and startServer leaves it at MODE_TESTING.
 */
package com.obsarix.mobile;

import static com.obsarix.mobile.MainActivityTest.clickDrawerRow;
import static com.obsarix.mobile.MainActivityTest.idle;
import static com.obsarix.mobile.MainActivityTest.shown;
import static com.obsarix.mobile.MainActivityTest.start;
import static com.obsarix.mobile.MainActivityTest.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obsarix.mobile.config.Config;
import com.obsarix.mobile.sections.CheckMyAccFragment;
import com.obsarix.mobile.sections.checkmyacc.CheckMyAccDetailsActivity;
import com.obsarix.mobile.utils.Constants;
import com.obsarix.stubs.ServiceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CheckMyAccountTest {

	/**
	 * Indexed by the digit's value, so KEYS[7] is the 7 key.
	 */
	private static final int[] KEYS = { R.id.numpad_0, R.id.numpad_1, R.id.numpad_2, R.id.numpad_3, R.id.numpad_4,
			R.id.numpad_5, R.id.numpad_6, R.id.numpad_7, R.id.numpad_8, R.id.numpad_9 };

	private ServiceServer mServer;

	/** Points the app at the stub server, which it starts, and runs background tasks at once. */
	static ServiceServer startServer() throws Exception {
		Config.CurrentMode = Config.MODE_TESTING;
		// Runnable::run makes doInBackground run on the calling thread during the click; the
		// result is delivered once the main looper runs.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return ServiceServer.start(ServiceServer.PORT);
	}

	@Before
	public void setUp() throws Exception {
		mServer = startServer();
	}

	@After
	public void stopServer() {
		// Null when a test has already stopped the server itself.
		if (mServer != null) {
			mServer.stop();
		}
	}

	static void type(Activity activity, String digits) {
		for (char digit : digits.toCharArray()) {
			// digit - '0' turns '7' into 7.
			activity.findViewById(KEYS[digit - '0']).performClick();
		}
	}

	static MainActivity openPaymentNumberTab() {
		MainActivity activity = start();
		// The row is matched by its text, so this works whatever row Check my account has.
		clickDrawerRow(activity, "Check my account");
		shown(activity);
		return activity;
	}

	/**
	 * Builds the account screen straight from extras, so neither the lookup nor the server is
	 * involved; the balance is text in cents.
	 */
	static CheckMyAccDetailsActivity openAccount(String paymentNumber, String balance) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckMyAccDetailsActivity.class)
				.putExtra(CheckMyAccDetailsActivity.KEY_PAYMENT_NUMBER, paymentNumber)
				.putExtra(CheckMyAccDetailsActivity.KEY_BALANCE, balance);
		return Robolectric.buildActivity(CheckMyAccDetailsActivity.class, intent).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Presses Go and returns the title of the dialog it shows. */
	static String goDialogTitle(MainActivity activity) {
		activity.findViewById(R.id.numpad_go).performClick();
		shown(activity);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void keypadNumberIsLookedUpAndUpReturnsToPaymentNumberTab() {
		MainActivity activity = openPaymentNumberTab();
		EditText field = (EditText) activity.findViewById(R.id.fragment_nested_pn_edittext);
		// After delete the field holds 11 digits, 12345678909. Selecting the eleventh digit and
		// typing 3 replaces it, giving a number whose check digit is valid.
		type(activity, "123456789099");
		activity.findViewById(R.id.numpad_delete).performClick();
		field.setSelection(10, 11);
		type(activity, "3");
		assertEquals("12345678903", field.getText().toString());

		activity.findViewById(R.id.numpad_go).performClick();
		shown(activity);
		Intent account = startedActivity(activity, CheckMyAccDetailsActivity.class);
		assertEquals("12345678903", account.getStringExtra(CheckMyAccDetailsActivity.KEY_PAYMENT_NUMBER));
		// The stub answers 12345 cents for this number, and the task sends that on as text.
		assertEquals("12345", account.getStringExtra(CheckMyAccDetailsActivity.KEY_BALANCE));

		CheckMyAccDetailsActivity details = Robolectric.buildActivity(CheckMyAccDetailsActivity.class, account).setup().get();
		// 12345 cents shows as 123 and .45.
		assertEquals("123", text(details, R.id.activity_cmad_balance));
		assertEquals(".45", text(details, R.id.activity_cmad_cent));
		// Up finishes the account screen; its result is then fed back to MainActivity by hand.
		shadowOf(details).clickMenuItem(android.R.id.home);
		assertTrue(details.isFinishing());

		CheckMyAccFragment before = (CheckMyAccFragment) shown(activity);
		((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(Constants.SAVED_PROPERTIES);
		shadowOf(activity).receiveResult(account, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
		CheckMyAccFragment after = (CheckMyAccFragment) shown(activity);
		assertNotSame(before, after);
		assertEquals(Constants.PAYMENT_NUMBER,
				((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void goRefusesEmptyWrongLengthAndBadCheckDigitNumbers() {
		MainActivity activity = openPaymentNumberTab();
		EditText field = (EditText) activity.findViewById(R.id.fragment_nested_pn_edittext);
		// The field is still empty here.
		assertEquals("Payment number", goDialogTitle(activity));
		type(activity, "1234567890");
		// Ten digits are refused for their length.
		assertEquals("Invalid payment number", goDialogTitle(activity));
		type(activity, "4");
		assertEquals("12345678904", field.getText().toString());
		// Eleven digits, but the digits sum to 51, so the number is still refused and no account
		// screen is started.
		assertEquals("Invalid payment number", goDialogTitle(activity));
		assertNull(startedActivity(activity, CheckMyAccDetailsActivity.class));
	}

	@Test
	public void unknownNumberAndUnreachableServiceShowTheirDialogs() {
		MainActivity activity = openPaymentNumberTab();
		type(activity, "98765432103");
		// The stub answers 404 for this number, which gives the not-found dialog.
		assertEquals("Account not found", goDialogTitle(activity));

		// With the server gone the connection fails, the status stays -1, and the service error
		// dialog shows.
		mServer.stop();
		mServer = null;
		assertEquals("Connection problem", goDialogTitle(activity));
		assertNull(startedActivity(activity, CheckMyAccDetailsActivity.class));
	}

	@Test
	public void creditAccountShowsDollarsCentsAndCrAndPaysWithinLimit() {
		// -123405 cents is a credit of $1,234.05. The dollars show with a thousands comma, the
		// cents show apart, and the CR mark and alert message are visible.
		CheckMyAccDetailsActivity details = openAccount("31415926539", "-123405");
		assertEquals("ACCOUNT", text(details, R.id.activity_cmad_account));
		assertEquals("31415926539", text(details, R.id.activity_cmad_payment_number));
		assertEquals("1,234", text(details, R.id.activity_cmad_balance));
		assertEquals(".05", text(details, R.id.activity_cmad_cent));
		assertEquals(View.VISIBLE, details.findViewById(R.id.activity_cmad_cr).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.activity_cmad_alertmsg).getVisibility());

		details.findViewById(R.id.activity_btn_payment).performClick();
		Intent pay = startedActivity(details, PayMyBillActivity.class);
		assertEquals("31415926539", pay.getStringExtra("property_id"));
		// The balance reaches PayMyBillActivity as an int, and the payment number travels under
		// property_id.
		assertEquals(-123405, pay.getIntExtra("balance", 0));
	}

	@Test
	public void payOverOneThousandDollarsAsksFirst() {
		// 150000 cents is $1,500, over the $1,000 limit, so Pay asks before starting the payment;
		// a positive balance hides CR.
		CheckMyAccDetailsActivity details = openAccount("55500011121", "150000");
		assertEquals(View.GONE, details.findViewById(R.id.activity_cmad_cr).getVisibility());
		details.findViewById(R.id.activity_btn_payment).performClick();
		idle();
		assertNull(startedActivity(details, PayMyBillActivity.class));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Maximum payment", shadowOf(dialog).getTitle().toString());

		// Confirming starts PayMyBillActivity with the full balance.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent pay = startedActivity(details, PayMyBillActivity.class);
		assertEquals("55500011121", pay.getStringExtra("property_id"));
		assertEquals(150000, pay.getIntExtra("balance", 0));
	}
}
