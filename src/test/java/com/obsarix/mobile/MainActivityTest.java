/*
 * Checks MainActivity's navigation and holds the static helpers that the other tests import. start
 * builds the activity through its full setup, idle drains the main looper, shown idles and then
 * returns the fragment in R.id.container, drawerRows reads each drawer row's label from its
 * Section, and clickDrawerRow clicks a row by that label. The tests cover the first screen with
 * the retire activity and dialog, each drawer and home row opening its section, the Visit tap
 * link, and the Settings toggle that removes and restores Visit tap. lastAnalyticsHit reads
 * analytics events from the Robolectric log under the tag "Analytics".
 */
package com.obsarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obsarix.mobile.adapters.Section;
import com.obsarix.mobile.sections.CheckMyAccFragment;
import com.obsarix.mobile.sections.ContactUsFragment;
import com.obsarix.mobile.sections.FeedbackFragment;
import com.obsarix.mobile.sections.FindAnswersFragment;
import com.obsarix.mobile.sections.HomeFragment;
import com.obsarix.mobile.sections.PayMyBillFragment;
import com.obsarix.mobile.sections.PrivacyFragment;
import com.obsarix.mobile.sections.SettingsFragment;
import com.obsarix.mobile.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static MainActivity start() {
		// setup runs create, start, postCreate, resume and visible, so the views and the first
		// fragment exist when it returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void idle() {
		// Runs every task due on the paused main looper, so posted fragment commits, clicks and
		// AsyncTask results finish.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Fragment shown(MainActivity activity) {
		idle();
		// Fragment transactions are committed asynchronously, hence the idle before this lookup;
		// it returns null when nothing is in the container.
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	static List<String> drawerRows(MainActivity activity) {
		ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < drawer.getCount(); i++) {
			// Each drawer item is a Section, and its textResId gives the label, so the rows match
			// what the drawer shows.
			rows.add(activity.getString(((Section) drawer.getItemAtPosition(i)).textResId));
		}
		return rows;
	}

	static void clickDrawerRow(MainActivity activity, String text) {
		// indexOf gives -1 for a label that is not present, and the click then goes to position
		// -1.
		int position = drawerRows(activity).indexOf(text);
		((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(null, position, position);
	}

	@Test
	public void startOpensHomeThenRetireScreenAndDialog() {
		MainActivity activity = start();

		assertTrue(shown(activity) instanceof HomeFragment);
		assertEquals("Home", activity.getTitle().toString());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppRetireActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void homeAndDrawerRowsOpenTheirSections() {
		MainActivity activity = start();
		shadowOf(activity).getNextStartedActivity();
		// Indexed like the drawer rows; the null at index 3 marks the Visit tap row, which opens a
		// browser instead of a fragment.
		Class<?>[] sections = { HomeFragment.class, CheckMyAccFragment.class, PayMyBillFragment.class, null,
				ContactUsFragment.class, FindAnswersFragment.class, FeedbackFragment.class, PrivacyFragment.class,
				SettingsFragment.class };
		List<String> rows = drawerRows(activity);
		for (int i = 0; i < sections.length; i++) {
			if (sections[i] != null) {
				clickDrawerRow(activity, rows.get(i));
				assertEquals(sections[i], shown(activity).getClass());
				assertEquals(rows.get(i), activity.getTitle().toString());
			}
		}

		clickDrawerRow(activity, "Home");
		shown(activity);
		ListView home = (ListView) activity.findViewById(R.id.fragment_home_listview);
		// Home row 3 opens Contact us, and the drawer then checks its matching row.
		home.performItemClick(null, 3, 3);
		assertTrue(shown(activity) instanceof ContactUsFragment);
		ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
		assertEquals(rows.indexOf("Contact us"), drawer.getCheckedItemPosition());
	}

	@Test
	public void visitTapOpensTheTapPageFromHomeAndDrawer() {
		MainActivity activity = start();
		shadowOf(activity).getNextStartedActivity();
		((ListView) activity.findViewById(R.id.fragment_home_listview)).performItemClick(null, 2, 2);
		clickDrawerRow(activity, "Visit tap");
		// The home row and the drawer row each start a browser view of VISIT_TAP_URL, while Home
		// stays in the container.
		for (int i = 0; i < 2; i++) {
			Intent browser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(MainActivity.VISIT_TAP_URL, browser.getDataString());
		}
		assertTrue(shown(activity) instanceof HomeFragment);
	}

	@Test
	public void settingsVisitTapToggleFollowsHomeAndDrawer() {
		MainActivity activity = start();
		clickDrawerRow(activity, "Settings");
		shown(activity);
		assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.fragment_settings_version_name)).getText().toString());

		ListView toggles = (ListView) activity.findViewById(R.id.fragment_settings_listview);
		// The third toggle row, at index 2, is Visit tap; getChildAt counts only laid-out rows, so
		// at least three must be drawn.
		assertEquals("Visit tap", ((TextView) toggles.getChildAt(2).findViewById(R.id.toggle_list_text)).getText().toString());
		CompoundButton visitTap = (CompoundButton) toggles.getChildAt(2).findViewById(R.id.toggle_list_button);
		visitTap.performClick();

		// Turning Visit tap off leaves Find answers on, drops the drawer row and logs an Off
		// event.
		assertFalse(PrefUtils.isVisitTapEnabled(activity));
		assertTrue(PrefUtils.isFindAnswersEnabled(activity));
		assertFalse(drawerRows(activity).contains("Visit tap"));
		assertEquals("event: Settings | Visit tap | Off", lastAnalyticsHit());
		clickDrawerRow(activity, "Home");
		shown(activity);
		// Home then lists only 3 rows.
		assertEquals(3, ((ListView) activity.findViewById(R.id.fragment_home_listview)).getCount());

		clickDrawerRow(activity, "Settings");
		shown(activity);
		// The list is fetched again because reopening Settings builds new views.
		toggles = (ListView) activity.findViewById(R.id.fragment_settings_listview);
		((CompoundButton) toggles.getChildAt(2).findViewById(R.id.toggle_list_button)).performClick();
		assertTrue(PrefUtils.isVisitTapEnabled(activity));
		// Turning Visit tap back on returns its row to index 3, where the null sits in the drawer
		// order above.
		assertEquals(3, drawerRows(activity).indexOf("Visit tap"));
	}

	/**
	 * The next activity started for this class, passing over the others (the retire screen).
	 */
	static Intent startedActivity(Activity activity, Class<?> activityClass) {
		Intent intent;
		// Each call consumes one intent, so intents passed over here are gone for later reads; the
		// result is null when none matches.
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			// Intents with no component, such as implicit browser views, are skipped.
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activityClass.getName())) {
				return intent;
			}
		}
		return null;
	}

	static String lastAnalyticsHit() {
		List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Analytics");
		// Null when nothing was logged; otherwise the message of the latest entry, such as "event:
		// Settings | Visit tap | Off".
		return hits.isEmpty() ? null : hits.get(hits.size() - 1).msg;
	}
}
