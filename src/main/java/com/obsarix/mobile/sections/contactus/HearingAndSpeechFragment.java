/*
 * Fills the shared contact layout for the hearing and speech page. Its HTML body holds a tel: link
 * opened by the plain LinkMovementMethod, so a link tap logs no event. The separate number view
 * logs a "Contact us"/"Phone" event and then opens the dialer.
 */
package com.obsarix.mobile.sections.contactus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsarix.mobile.R;
import com.obsarix.mobile.utils.CommonUtils;

public class HearingAndSpeechFragment extends Fragment {

	public static HearingAndSpeechFragment newInstance() {
		return new HearingAndSpeechFragment();
	}

	public HearingAndSpeechFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.contact_us_common_layout, container, false);
		((TextView) rootView.findViewById(R.id.tv_header)).setText("Hearing and speech assistance");
		TextView tvContent = (TextView) rootView.findViewById(R.id.tv_content);
		// Clickable so that taps on the tel: link reach the movement method.
		tvContent.setClickable(true);
		String content = "We offer a free teletypewriter (TTY) service for customers with hearing and speech difficulties.<br/><br/>" +
		"Call the National Relay service on <a href=\"tel:13 36 77\">13 36 77</a> and enter the phone number 13 20 90.";
		Spannable spannedText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(content));
		tvContent.setText(CommonUtils.removeUnderlines(spannedText));
		// The stock LinkMovementMethod opens URLSpans itself, so this tap bypasses
		// sendEventTracker, unlike the number view.
		tvContent.setMovementMethod(LinkMovementMethod.getInstance());
		TextView tvNumber = ((TextView) rootView.findViewById(R.id.tv_number));
		tvNumber.setText("13 36 77");
		tvNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.sendEventTracker(getActivity(), "Contact us", "Phone", "13 36 77");
				CommonUtils.intentDial(getActivity(), "13 36 77");
			}
		});
		tvNumber.setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) rootView.findViewById(R.id.tv_time)).setText("24 hours, 7 days");
		return rootView;
	}

}
