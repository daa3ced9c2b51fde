/*
 * Only MainActivity can host this fragment. On attach it sets the activity title from its drawer
 * row and logs a screen hit, and its view holds a pager whose pages are nested fragments. The page
 * count comes from the titles array, not from the number of page types.
 */
package com.obsarix.mobile.sections;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsarix.mobile.MainActivity;
import com.obsarix.mobile.R;
import com.obsarix.mobile.sections.contactus.CorruptionHotlineFragment;
import com.obsarix.mobile.sections.contactus.FaultsAndLeacksFragment;
import com.obsarix.mobile.sections.contactus.GeneralInquiriesFragment;
import com.obsarix.mobile.sections.contactus.HearingAndSpeechFragment;
import com.obsarix.mobile.sections.contactus.HelpWithLanguagesFragment;
import com.obsarix.mobile.utils.CommonUtils;
import com.obsarix.mobile.utils.Constants;

/**
 * The five contact pages in a pager, at the positions Constants.GENERAL_INQUIRIES to
 * CORRUPTION_HOTLINE, each titled from the array contact_us_titles.
 */
public class ContactUsFragment extends Fragment {

	/**
	 * section_number is the drawer row, read back in onAttach.
	 */
	public static ContactUsFragment newInstance(int sectionNumber) {
		ContactUsFragment fragment = new ContactUsFragment();
		Bundle args = new Bundle();
		args.putInt("section_number", sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);
		// Final so the adapter below can use it. Its length is the page count, and its entries are
		// the tab titles by position.
		final String[] titles = getResources().getStringArray(R.array.contact_us_titles);
		ViewPager pager = (ViewPager) rootView.findViewById(R.id.contact_us_pager);
		// Uses the child fragment manager because the pages live inside this fragment and go with
		// it when the section is replaced.
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Any position outside the first four constants, which includes every position
				// past HEARING_AND_SPEECH, gives the corruption hotline page; with five titles
				// that is the last page.
				switch (position) {
				case Constants.GENERAL_INQUIRIES:
					return GeneralInquiriesFragment.newInstance();
				case Constants.FAULTS_AND_LEAKS:
					return FaultsAndLeacksFragment.newInstance();
				case Constants.HELP_WITH_LANGUAGES:
					return HelpWithLanguagesFragment.newInstance();
				case Constants.HEARING_AND_SPEECH:
					return HearingAndSpeechFragment.newInstance();
				default:
					return CorruptionHotlineFragment.newInstance();
				}
			}

			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if any other activity hosts this fragment.
		MainActivity act = (MainActivity) activity;
		// Runs before the view exists, so the title changes as soon as the section attaches.
		act.onSectionAttached(getArguments().getInt("section_number"));
		// Asks the activity to rebuild its options menu for this section.
		act.supportInvalidateOptionsMenu();
		CommonUtils.sendScreenTracker(activity, "Contact us");
	}
}
