/*
 * Hosts two tabs, a payment number screen and a saved properties list, inside a child fragment tab
 * host, and opens on the tab given in its arguments. Back presses go to whichever tab is showing,
 * found by the tags given when the tabs were added. Attaching reports the section number to
 * MainActivity, refreshes its options menu and records a screen view. Detaching clears the child
 * fragment manager field.
 */
package com.obsarix.mobile.sections;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsarix.mobile.MainActivity;
import com.obsarix.mobile.R;
import com.obsarix.mobile.sections.checkmyacc.PaymentNumberFragment;
import com.obsarix.mobile.sections.checkmyacc.SavedPropertiesFragment;
import com.obsarix.mobile.utils.CommonUtils;
import com.obsarix.mobile.utils.Constants;

import java.lang.reflect.Field;

public class CheckMyAccFragment extends Fragment {

	/**
	 * This form leaves current_item unset, so the view opens on Constants.PAYMENT_NUMBER.
	 */
	public static CheckMyAccFragment newInstance(int sectionNumber) {
		CheckMyAccFragment fragment = new CheckMyAccFragment();
		Bundle args = new Bundle();
		args.putInt("section_number", sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public static CheckMyAccFragment newInstance(int sectionNumber, int currentItem) {
		CheckMyAccFragment fragment = new CheckMyAccFragment();
		Bundle args = new Bundle();
		args.putInt("section_number", sectionNumber);
		args.putInt("current_item", currentItem);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Null until onCreateView runs; setCurrentItem uses it without a check, so it must not be
	 * called before then.
	 */
	private FragmentTabHost mTabHost;
	private String[] mTabTitles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title array needs at least two entries, one for each tab.
		mTabTitles = getResources().getStringArray(R.array.check_my_acc_tab_titles);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_check_my_acc, container, false);

		mTabHost = (FragmentTabHost) rootView.findViewById(android.R.id.tabhost);
		mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);

		View tab1 = View.inflate(getActivity(), R.layout.tab_layout, null);
		((TextView) tab1.findViewById(R.id.tab_title)).setText(mTabTitles[0]);
		// The tags tab1 and tab2 are the keys later used to find these fragments in the child
		// fragment manager.
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(tab1), PaymentNumberFragment.class, null);
		View tab2 = View.inflate(getActivity(), R.layout.tab_layout, null);
		((TextView) tab2.findViewById(R.id.tab_title)).setText(mTabTitles[1]);
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(tab2), SavedPropertiesFragment.class, null);

		int currentItem = getArguments().getInt("current_item", Constants.PAYMENT_NUMBER);
		mTabHost.setCurrentTab(currentItem);

		return rootView;
	}

	public void setCurrentItem(int item) {
		mTabHost.setCurrentTab(item);
	}

	public boolean handleBackPressed() {

		if (mTabHost != null) {
			// These checks rely on Constants.PAYMENT_NUMBER and Constants.SAVED_PROPERTIES
			// matching the tab order, 0 and then 1.
			if (mTabHost.getCurrentTab() == Constants.PAYMENT_NUMBER) {
				return getPaymentNumberFragment().handleBackPressed();
			} else if (mTabHost.getCurrentTab() == Constants.SAVED_PROPERTIES) {
				return getSavedPropertiesFragment().handleBackPressed();
			}
		}

		// Returns false, leaving the back press unhandled here, when there is no tab host yet or
		// when the tab index matches neither constant.
		return false;
	}

	private PaymentNumberFragment getPaymentNumberFragment() {
		return (PaymentNumberFragment) getChildFragmentManager().findFragmentByTag("tab1");
	}

	private SavedPropertiesFragment getSavedPropertiesFragment() {
		return (SavedPropertiesFragment) getChildFragmentManager().findFragmentByTag("tab2");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a MainActivity, or this cast fails.
		MainActivity act = ((MainActivity) activity);
		act.onSectionAttached(getArguments().getInt("section_number"));
		act.supportInvalidateOptionsMenu();

		CommonUtils.sendScreenTracker(activity, "Check my account");
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Clear the support library's private child fragment manager via reflection
		try {
			Field f = Fragment.class.getDeclaredField("mChildFragmentManager");
			f.setAccessible(true);
			f.set(this, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
