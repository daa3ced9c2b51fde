/*
 * Fills the shared contact layout with the faults and leaks text, a phone number and
 * round-the-clock hours. Tapping the number logs a "Contact us"/"Phone" event and then opens the
 * dialer with the same number.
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

public class FaultsAndLeacksFragment extends Fragment {

	public static FaultsAndLeacksFragment newInstance() {
		return new FaultsAndLeacksFragment();
	}

	public FaultsAndLeacksFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.contact_us_common_layout, container, false);
		((TextView) rootView.findViewById(R.id.tv_header)).setText("Faults and leaks");
		((TextView) rootView.findViewById(R.id.tv_content)).setText("If you have a leak in the water pipes on your side of the meter, please call a licensed plumber.\n\n" +
				"To report a leak or fault on Sydney Water mains, pipes or assets, or if you're concerned about your water quality, call us.");
		TextView tvNumber = ((TextView) rootView.findViewById(R.id.tv_number));
		tvNumber.setText("13 20 90");
		tvNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event label, the dial string and the displayed text are three separate
				// copies of the number and must be kept in step.
				CommonUtils.sendEventTracker(getActivity(), "Contact us", "Phone", "13 20 90");
				CommonUtils.intentDial(getActivity(), "13 20 90");
			}
		});
		tvNumber.setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) rootView.findViewById(R.id.tv_time)).setText("24 hours, 7 days");
		return rootView;
	}

}
