/*
 * Builds the general enquiries page from a larger layout that embeds the common contact block,
 * then adds a website line and three social buttons. The phone number and the website each log a
 * "Contact us" event before opening the dialer or the browser. The social buttons share the
 * fragment's onClick, which maps the button id to a URL, logs it and opens it with an ACTION_VIEW
 * intent.
 */
package com.obsarix.mobile.sections.contactus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obsarix.mobile.R;
import com.obsarix.mobile.utils.CommonUtils;

public class GeneralInquiriesFragment extends Fragment implements View.OnClickListener {

	public static GeneralInquiriesFragment newInstance() {
		return new GeneralInquiriesFragment();
	}

	public GeneralInquiriesFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.contact_us_general_inquiries_layout, container, false);
		View commonLayout = rootView.findViewById(R.id.contact_us_common_layout);
		// Removes the padding of the embedded common block so it lines up inside this page.
		commonLayout.setPadding(0, 0, 0, 0);
		TextView tvHeader = ((TextView) rootView.findViewById(R.id.tv_header));
		tvHeader.setText("Billing, payments and general enquiries");
		TextView tvContent = ((TextView) rootView.findViewById(R.id.tv_content));
		tvContent.setText("Got a question about your bill, or need some advice? We're here to help.");
		TextView tvNumber = ((TextView) rootView.findViewById(R.id.tv_number));
		tvNumber.setText("13 20 92");
		tvNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.sendEventTracker(getActivity(), "Contact us", "Phone", "13 20 92");
				CommonUtils.intentDial(getActivity(), "13 20 92");
			}
		});
		tvNumber.setMovementMethod(LinkMovementMethod.getInstance());
		TextView tvTime = ((TextView) rootView.findViewById(R.id.tv_time));
		tvTime.setText("8:30am to 5:30pm, Monday to Friday");
		// The website text comes from the layout and is only restyled here.
		TextView tvWebsite = ((TextView) rootView.findViewById(R.id.tv_website));
		CommonUtils.removeUnderlines(new SpannableString(tvWebsite.getText()));
		String website = tvWebsite.getText().toString();
		// The layout text is read back and parsed as HTML, so any markup it holds becomes spans
		// whose underlines are then removed.
		Spannable spannedText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(website));
		tvWebsite.setText(CommonUtils.removeUnderlines(spannedText));
		// A tap always opens the fixed address, whatever text the view displays.
		tvWebsite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.sendEventTracker(getActivity(), "Contact us", "Link", "http://www.obsarix.com.au/");
				CommonUtils.intentBrowser(getActivity(), "http://www.obsarix.com.au/");
			}
		});
		tvWebsite.setMovementMethod(LinkMovementMethod.getInstance());
		Button btnFb = (Button) rootView.findViewById(R.id.btn_facebook);
		// All three buttons share this fragment's onClick, which tells them apart by view id.
		btnFb.setOnClickListener(this);
		Button btnTw = (Button) rootView.findViewById(R.id.btn_twitter);
		btnTw.setOnClickListener(this);
		Button btnLi = (Button) rootView.findViewById(R.id.btn_linkedin);
		btnLi.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Stays null for any id not listed, so the isEmpty check below skips both tracking and
		// launching.
		String url = null;
		switch (v.getId()) {
		case R.id.btn_facebook:
			url = "https://www.facebook.com/ObsaRix";
			break;
		case R.id.btn_twitter:
			url = "https://twitter.com/sydneywaterhelp";
			break;
		case R.id.btn_linkedin:
			url = "http://www.linkedin.com/company/sydney-water";
			break;
		default:
			break;
		}
		if (!TextUtils.isEmpty(url)) {
			CommonUtils.sendEventTracker(getActivity(), "Contact us", "Link", url);
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
}
