/*
 * Builds the drawer from the section flags, then turns a tapped row into the matching section
 * fragment in R.id.container, or into a browser launch for Visit tap. Rows are matched by their
 * string resource rather than by position, because the optional sections shift every later row.
 * Fragments report their row back through onSectionAttached to set the title. Back presses go
 * first to the Check my account, Pay my bill and Find answers fragments, and the account screen's
 * result rebuilds the Check my account section at the tab it returns.
 */
package com.obsarix.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obsarix.mobile.adapters.Section;
import com.obsarix.mobile.adapters.SimpleListAdapter;
import com.obsarix.mobile.sections.CheckMyAccFragment;
import com.obsarix.mobile.sections.ContactUsFragment;
import com.obsarix.mobile.sections.FeedbackFragment;
import com.obsarix.mobile.sections.FindAnswersFragment;
import com.obsarix.mobile.sections.HomeFragment;
import com.obsarix.mobile.sections.PayMyBillFragment;
import com.obsarix.mobile.sections.PrivacyFragment;
import com.obsarix.mobile.sections.SettingsFragment;
import com.obsarix.mobile.utils.CommonUtils;
import com.obsarix.mobile.utils.Constants;
import com.obsarix.mobile.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the navigation drawer of sections. A section's number is its row in the drawer, which
 * leaves out the sections switched off in Settings.
 */
public class MainActivity extends ActionBarActivity {

	/**
	 * Opened by onNavigationDrawerItemSelected in place of a fragment, since this drawer row has
	 * no screen of its own.
	 */
	static final String VISIT_TAP_URL = "https://www.utility.example/tap";

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.navigation_drawer);
		// The click position is the row in the current adapter, so it follows whichever sections
		// are switched on.
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onNavigationDrawerItemSelected(position);
				mDrawerLayout.closeDrawer(mDrawerList);
			}
		});
		// The toggle ties the action bar's home button to the drawer. Opening the drawer also
		// sends a local action.drawer.open broadcast, which reaches only receivers registered with
		// LocalBroadcastManager in this process.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("action.drawer.open"));
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The adapter must exist before row 0 is selected, since onNavigationDrawerItemSelected
		// reads its section from the adapter.
		refreshNavigationDrawerFragmentView();
		// On a first start Home, always row 0, is shown and checked. After recreation the fragment
		// manager restores the shown fragment, so no new one is added.
		if (savedInstanceState == null) {
			onNavigationDrawerItemSelected(0);
			mDrawerList.setItemChecked(0, true);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate's state restore so the toggle icon matches whether the drawer came
		// back open or closed.
		mDrawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button to open or close the drawer; every other item falls
		// through to the activity.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Rebuilds the drawer's rows from the section flags in PrefUtils.
	 */
	public void refreshNavigationDrawerFragmentView() {
		// The order is fixed, and Home, Contact us, Feedback, Privacy and Settings are always
		// present. With every optional flag on, Contact us is row 4; with all of them off it is
		// row 1 and Settings is row 4.
		List<Section> sections = new ArrayList<Section>();
		sections.add(new Section(R.drawable.icon_menu_home, R.string.title_section_home));
		if (PrefUtils.isCheckMyAccEnabled(this)) sections.add(new Section(R.drawable.icon_home_account, R.string.title_section_check_my_acc));
		if (PrefUtils.isPayMyBillEnabled(this)) sections.add(new Section(R.drawable.icon_home_pay, R.string.title_section_pay_my_bill));
		if (PrefUtils.isVisitTapEnabled(this)) sections.add(new Section(R.drawable.icon_home_tap, R.string.title_section_visit_tap));
		sections.add(new Section(R.drawable.icon_home_contact, R.string.title_section_contact_us));
		if (PrefUtils.isFindAnswersEnabled(this)) sections.add(new Section(R.drawable.icon_menu_find_answers, R.string.title_section_find_answers));
		sections.add(new Section(R.drawable.icon_menu_feedback, R.string.title_section_feedback));
		sections.add(new Section(R.drawable.icon_menu_privacy, R.string.title_section_privacy));
		sections.add(new Section(R.drawable.icon_menu_settings, R.string.title_section_settings));
		// Each call replaces the whole adapter, so a row position read before it may name a
		// different section after it.
		mDrawerList.setAdapter(new SimpleListAdapter(this, sections));
	}

	private Section getSection(int position) {
		// Throws if position is outside the current rows, so callers pass positions taken from
		// this same adapter.
		return (Section) mDrawerList.getAdapter().getItem(position);
	}

	/**
	 * Shows the section at this drawer position; Visit tap has no screen and opens its web page.
	 */
	public void onNavigationDrawerItemSelected(int position) {
		Fragment fragment;
		// The switch is on the row's text, so a section keeps its screen whatever row it lands on.
		// Home has no case and takes the default. Each fragment gets its row so it can set the
		// title.
		switch (getSection(position).textResId) {
		case R.string.title_section_check_my_acc:
			fragment = CheckMyAccFragment.newInstance(position);
			break;
		case R.string.title_section_pay_my_bill:
			fragment = PayMyBillFragment.newInstance(position);
			break;
		case R.string.title_section_visit_tap:
			// Returns before the transaction, so the section already shown stays in place.
			CommonUtils.intentBrowser(this, VISIT_TAP_URL);
			return;
		case R.string.title_section_contact_us:
			fragment = ContactUsFragment.newInstance(position);
			break;
		case R.string.title_section_find_answers:
			fragment = FindAnswersFragment.newInstance(position);
			break;
		case R.string.title_section_feedback:
			fragment = FeedbackFragment.newInstance(position);
			break;
		case R.string.title_section_privacy:
			fragment = PrivacyFragment.newInstance(position);
			break;
		case R.string.title_section_settings:
			fragment = SettingsFragment.newInstance(position);
			break;
		default:
			fragment = HomeFragment.newInstance(position);
			break;
		}
		// The fragment is not added to the back stack, so Back does not step to the previous
		// section; the press goes to the handlers in onBackPressed and then to the activity.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	/**
	 * Linear search over the current rows; gives ListView.INVALID_POSITION when that section is
	 * switched off.
	 */
	private int positionOf(int textResId) {
		for (int i = 0; i < mDrawerList.getCount(); i++) {
			if (getSection(i).textResId == textResId) {
				return i;
			}
		}
		return ListView.INVALID_POSITION;
	}

	/**
	 * Checks the drawer row whose text is this string resource.
	 */
	public void setNavigationItemChecked(int textResId) {
		// For a switched-off section, positionOf's INVALID_POSITION is passed on as it is.
		mDrawerList.setItemChecked(positionOf(textResId), true);
	}

	/**
	 * number is the row a section fragment was created with, as passed to its newInstance; the
	 * title is that row's text.
	 */
	public void onSectionAttached(int number) {
		setTitle(getSection(number).textResId);
	}

	@Override
	public void onBackPressed() {
		// Only these three sections can take the press. When one returns true the activity stays;
		// otherwise the default handling runs.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
		boolean handled = false;
		if (fragment instanceof CheckMyAccFragment) {
			handled = ((CheckMyAccFragment) fragment).handleBackPressed();
		} else if (fragment instanceof PayMyBillFragment) {
			handled = ((PayMyBillFragment) fragment).handleBackPressed();
		} else if (fragment instanceof FindAnswersFragment) {
			handled = ((FindAnswersFragment) fragment).handleBackPressed();
		}
		if (!handled) {
			super.onBackPressed();
		}
	}

	/**
	 * The account screen returns the Check my account tab to show in "current_item".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data changes nothing.
		if (requestCode == Constants.REQUEST_CODE_CMA_DETAILS && data != null) {
			// Falls back to the Payment number tab when the extra is missing.
			int item = data.getIntExtra(Constants.ARG_CURRENT_ITEM, Constants.PAYMENT_NUMBER);
			// A fresh fragment is put in even when Check my account is already shown, so that it
			// opens at item. Its row comes from positionOf because the row depends on the flags.
			getSupportFragmentManager().beginTransaction().replace(R.id.container,
					CheckMyAccFragment.newInstance(positionOf(R.string.title_section_check_my_acc), item)).commit();
		}
	}
}
