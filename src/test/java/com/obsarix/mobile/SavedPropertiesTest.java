/*
 * Exercises the saved properties tab of Check my account: adding, renaming and deleting
 * properties, refusing empty, invalid and repeated payment numbers, and the edit mode's menu, back
 * handling and tap-to-look-up. The stub server runs for each test. openSavedProperties reaches the
 * tab through CheckMyAccountTest. addProperty and editProperty click in the list and then build
 * the PropertyDetailsActivity from the intent it started. save fills the form, taps Save and
 * reports any dialog's title, and rows reads the list's labels below its header for the
 * assertions.
 */
package com.obsarix.mobile;

import static com.obsarix.mobile.CheckMyAccountTest.openPaymentNumberTab;
import static com.obsarix.mobile.CheckMyAccountTest.text;
import static com.obsarix.mobile.MainActivityTest.idle;
import static com.obsarix.mobile.MainActivityTest.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obsarix.mobile.db.SwDbModel;
import com.obsarix.mobile.sections.checkmyacc.CheckMyAccDetailsActivity;
import com.obsarix.mobile.sections.checkmyacc.PropertyDetailsActivity;
import com.obsarix.mobile.utils.Constants;
import com.obsarix.stubs.ServiceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedPropertiesTest {

	private ServiceServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = CheckMyAccountTest.startServer();
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	static MainActivity openSavedProperties() {
		MainActivity activity = openPaymentNumberTab();
		((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(Constants.SAVED_PROPERTIES);
		idle();
		return activity;
	}

	static ListView list(MainActivity activity) {
		return (ListView) activity.findViewById(R.id.fragment_nested_sp_listview);
	}

	/** The texts of the list's rows, below its header, as shown. */
	static List<String> rows(MainActivity activity) {
		idle();
		ListView list = list(activity);
		List<String> rows = new ArrayList<String>();
		// Starts at 1 because child 0 is the header, which holds the add button and the hint; only
		// laid-out rows are counted.
		for (int i = 1; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.property_list_text)).getText().toString());
		}
		return rows;
	}

	static View row(MainActivity activity, String text, int viewId) {
		// The +1 turns a row index into a list child past the header; a text that is not listed
		// gives -1 + 1 = 0, the header.
		return list(activity).getChildAt(rows(activity).indexOf(text) + 1).findViewById(viewId);
	}

	static PropertyDetailsActivity open(Intent intent) {
		// Robolectric does not run started activities itself, so the started intent is built into
		// a real activity here.
		return Robolectric.buildActivity(PropertyDetailsActivity.class, intent).setup().get();
	}

	static PropertyDetailsActivity addProperty(MainActivity activity) {
		activity.findViewById(R.id.property_list_header_btn_add).performClick();
		// startedActivity passes over the retire screen intent still queued; it returns null when
		// no details activity was started.
		return open(startedActivity(activity, PropertyDetailsActivity.class));
	}

	static PropertyDetailsActivity editProperty(MainActivity activity, String text) {
		// The position is the row index plus 1 for the header.
		list(activity).performItemClick(null, rows(activity).indexOf(text) + 1, 0);
		return open(startedActivity(activity, PropertyDetailsActivity.class));
	}

	/** Saves and returns the title of the dialog shown, or null when none is. */
	static String save(PropertyDetailsActivity details, String paymentNumber, String name) {
		((EditText) details.findViewById(R.id.fragment_nested_pd_edt_payment_number)).setText(paymentNumber);
		((EditText) details.findViewById(R.id.fragment_nested_pd_edt_property_name)).setText(name);
		// Reset so that a dialog from an earlier save cannot be mistaken for one raised by this
		// save.
		ShadowAlertDialog.reset();
		shadowOf(details).clickMenuItem(R.id.action_save);
		idle();
		// Save either finishes the activity or shows a dialog, never both and never neither.
		assertEquals(ShadowAlertDialog.getLatestAlertDialog() == null, details.isFinishing());
		// For example, an empty payment number returns "Payment number", while a valid new one
		// returns null.
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	static void delete(MainActivity activity, String text, int button) {
		row(activity, text, R.id.property_list_btn_delete).performClick();
		idle();
		// BUTTON_NEGATIVE cancels the deletion and BUTTON_POSITIVE confirms it, as the first test
		// shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void propertiesAreAddedRenamedAndDeletedAndDuplicatesRefused() {
		MainActivity activity = openSavedProperties();
		assertNull(save(addProperty(activity), "12345678903", "Home"));
		assertNull(save(addProperty(activity), "31415926539", ""));
		// A property saved with no name is listed by its payment number; here it appears before
		// "Home" although it was added second.
		assertEquals(Arrays.asList("31415926539", "Home"), rows(activity));
		// Adding a number that is already saved raises "Already saved", and the activity stays
		// open.
		assertEquals("Already saved", save(addProperty(activity), "12345678903", "Again"));

		// In edit mode a row click opens the details for editing; outside it, the click looks the
		// number up, as the last test shows.
		shadowOf(activity).clickMenuItem(R.id.action_edit);
		PropertyDetailsActivity details = editProperty(activity, "Home");
		assertEquals("12345678903", text(details, R.id.fragment_nested_pd_edt_payment_number));
		// Keeping the same number while renaming is allowed.
		assertNull(save(details, "12345678903", "Beach house"));
		assertEquals(Arrays.asList("31415926539", "Beach house"), rows(activity));

		delete(activity, "31415926539", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("31415926539", "Beach house"), rows(activity));
		delete(activity, "31415926539", DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Beach house"), rows(activity));
	}

	@Test
	public void editedPropertyMayKeepItsNumberButNotTakeAnother() {
		MainActivity activity = openSavedProperties();
		save(addProperty(activity), "12345678903", "Home");
		save(addProperty(activity), "31415926539", "Shop");
		shadowOf(activity).clickMenuItem(R.id.action_edit);
		// An edit may not take another saved property's number; the refused save leaves "Shop"
		// listed, so it can be edited again with a new, unused number.
		assertEquals("Already saved", save(editProperty(activity, "Shop"), "12345678903", "Shop"));
		assertNull(save(editProperty(activity, "Shop"), "55500011121", "Shop"));
	}

	@Test
	public void emptyAndInvalidNumbersAreRefused() {
		MainActivity activity = openSavedProperties();
		assertEquals("Payment number", save(addProperty(activity), "", "Home"));
		// Ten digits fail, and "12345678904" differs from the accepted "12345678903" only in its
		// last digit, so validation looks at the digits and not just their count.
		assertEquals("Invalid payment number", save(addProperty(activity), "1234567890", "Home"));
		assertEquals("Invalid payment number", save(addProperty(activity), "12345678904", "Home"));
		assertTrue(rows(activity).isEmpty());
	}

	@Test
	public void editModeMenuHidesWithDrawerAndBackLeavesItAndTapOutsideLooksNumberUp() {
		MainActivity activity = openSavedProperties();
		save(addProperty(activity), "31415926539", "Shop");
		shadowOf(activity).clickMenuItem(R.id.action_edit);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.property_list_header_hint).getVisibility());
		assertEquals(View.VISIBLE, row(activity, "Shop", R.id.property_list_btn_edit).getVisibility());
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertTrue(menu.findItem(R.id.action_done).isVisible());
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		idle();
		// With the drawer open, neither edit nor done is offered.
		assertFalse(menu.findItem(R.id.action_edit).isVisible() || menu.findItem(R.id.action_done).isVisible());

		// Back leaves edit mode instead of finishing the activity: the add button shows again and
		// the row's edit button hides.
		activity.onBackPressed();
		assertFalse(activity.isDestroyed());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.property_list_header_btn_add).getVisibility());
		assertEquals(View.GONE, row(activity, "Shop", R.id.property_list_btn_edit).getVisibility());

		// Position 1 is "Shop", the first row after the header; outside edit mode this starts the
		// account details lookup.
		list(activity).performItemClick(null, 1, 0);
		idle();
		Intent account = startedActivity(activity, CheckMyAccDetailsActivity.class);
		CheckMyAccDetailsActivity details = Robolectric.buildActivity(CheckMyAccDetailsActivity.class, account).setup().get();
		assertEquals("Shop", text(details, R.id.activity_cmad_account));
		// The balance shown comes from the stub server's reply.
		assertEquals("1,234", text(details, R.id.activity_cmad_balance));

		// Once the property is gone from the database, the same intent shows the default "ACCOUNT"
		// label and the payment number instead of the saved name.
		SwDbModel.deleteProperty(activity, account.getStringExtra(CheckMyAccDetailsActivity.KEY_PROPERTY_ID));
		details = Robolectric.buildActivity(CheckMyAccDetailsActivity.class, account).setup().get();
		assertEquals("ACCOUNT", text(details, R.id.activity_cmad_account));
		assertEquals("31415926539", text(details, R.id.activity_cmad_payment_number));
	}
}
