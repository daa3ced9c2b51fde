/*
 * Fills the shared contact layout for the hotline page: a header, an HTML body with one link, a
 * tappable phone number and opening hours. Tapping the number logs a "Contact us"/"Phone" event
 * and then opens the dialer. Link taps in the body travel through LinkMovementMethodExt into
 * onClickHandler, which logs the URL as a "Link" event and opens it in a browser.
 */
package com.obsarix.mobile.sections.contactus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsarix.mobile.R;
import com.obsarix.mobile.utils.CommonUtils;
import com.obsarix.mobile.utils.LinkMovementMethodExt;

/**
 * Contact page for the hotline. The body is HTML whose link taps are sent to onClickHandler.
 */
public class CorruptionHotlineFragment extends Fragment {

	public static CorruptionHotlineFragment newInstance() {
		return new CorruptionHotlineFragment();
	}

	public CorruptionHotlineFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.contact_us_common_layout, container, false);
		((TextView) rootView.findViewById(R.id.tv_header)).setText("Call the corruption hotline");
		TextView tvContent = ((TextView) rootView.findViewById(R.id.tv_content));
		// Makes the body clickable so taps reach its movement method and the link can react.
		tvContent.setClickable(true);
		String content = "We're committed to being fair, honest and responsible in all that we do.<br/><br/>" +
				"Call our independent corruption hotline to report corrupt behaviour, serious waste of resources " +
				"or any other suspicious matters.<br/><br/>" +
				"The hotline is managed by KPMG and all calls are confidential. " +
				"To find out more, read KMPG's <a href=\"http://www.kpmg.com/au/en/privacy/pages/default.aspx\">privacy statement</a>.";
		// Html.fromHtml turns <br/> into line breaks and the anchor into a URLSpan. The result is
		// wrapped as a Spannable so removeUnderlines can restyle its spans.
		Spannable spannedText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(content));
		tvContent.setText(CommonUtils.removeUnderlines(spannedText));
		// Link taps are routed to the handler below instead of being opened directly, which lets
		// the tap be logged first.
		tvContent.setMovementMethod(new LinkMovementMethodExt(onClickHandler, URLSpan.class));
		TextView tvNumber = ((TextView) rootView.findViewById(R.id.tv_number));
		tvNumber.setText("1800 500 965");
		tvNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tracker label and the dial string repeat the displayed number, so all three
				// must change together.
				CommonUtils.sendEventTracker(getActivity(), "Contact us", "Phone", "1800 500 965");
				CommonUtils.intentDial(getActivity(), "1800 500 965");
			}
		});
		tvNumber.setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) rootView.findViewById(R.id.tv_time)).setText("9am to 5pm, Monday to Friday");
		return rootView;
	}

	private Handler onClickHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only messages whose what is 100 and whose obj is a span array are handled. The first
			// URLSpan found is opened and the rest are skipped. Any other message returns false
			// and is left unconsumed.
			if (msg.what == 100) {
				Object[] spans = (Object[]) msg.obj;
				for (Object span : spans) {
					if (span instanceof URLSpan) {
						String url = ((URLSpan) span).getURL();
						CommonUtils.sendEventTracker(getActivity(), "Contact us", "Link", url);
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
						return true;
					}
				}
			}
			return false;
		}
	});
}
