/*
 * Fills the shared contact layout with a short note about the translation service, its phone
 * number and its hours. Tapping the number first logs a "Contact us"/"Phone" event with the number
 * as label, then opens the dialer. The three copies of the number must be changed together.
 */
package com.obsarix.mobile.sections.contactus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsarix.mobile.R;
import com.obsarix.mobile.utils.CommonUtils;

public class HelpWithLanguagesFragment extends Fragment {

	public static HelpWithLanguagesFragment newInstance() {
		return new HelpWithLanguagesFragment();
	}

	public HelpWithLanguagesFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.contact_us_common_layout, container, false);
		((TextView) rootView.findViewById(R.id.tv_header)).setText("Do you need a translator?");
		((TextView) rootView.findViewById(R.id.tv_content)).setText("If English is not your first language, try our free translation service.");
		TextView tvNumber = ((TextView) rootView.findViewById(R.id.tv_number));
		tvNumber.setText("13 14 50");
		tvNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.sendEventTracker(getActivity(), "Contact us", "Phone", "13 14 50");
				CommonUtils.intentDial(getActivity(), "13 14 50");
			}
		});
		// The body here is plain text; only the number view gets a movement method and a click
		// handler.
		tvNumber.setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) rootView.findViewById(R.id.tv_time)).setText("8:30am to 5:30pm, Monday to Friday");
		return rootView;
	}

}
