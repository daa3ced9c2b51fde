/*
 * Shows terms-and-conditions and privacy text, built from HTML strings, in two TextViews with link
 * underlines removed. Clicks on links go through a movement method to the fragment's Handler,
 * which tracks the URL and opens it in another app with ACTION_VIEW. Attaching reports the section
 * number to the host activity, refreshes its menu and sends a screen view.
 */
package com.obsarix.mobile.sections;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsarix.mobile.MainActivity;
import com.obsarix.mobile.R;
import com.obsarix.mobile.utils.CommonUtils;
import com.obsarix.mobile.utils.LinkMovementMethodExt;

public class PrivacyFragment extends Fragment {
    
    /**
     * Handles messages whose what is 100 and whose obj is an array of spans. The first URLSpan
     * found is tracked and opened, and true marks the message as consumed. Any other message, or
     * an array with no URLSpan, returns false.
     */
    private Handler onClickHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            
            if (msg.what == 100) {
                // handle click on link. 
                Object[] spans = (Object[]) msg.obj;
                for (Object span : spans) {
                    if (span instanceof URLSpan) {
                        String url = ((URLSpan) span).getURL();
                        
                        CommonUtils.sendEventTracker(getActivity(), "Privacy"
                                , "Link"
                                , url);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // startActivity throws ActivityNotFoundException if no installed app can
                        // view the URL.
                        startActivity(browserIntent);
                        
                        return true;
                    }
                }
            }
            return false;
        }
    });
    
    public static PrivacyFragment newInstance(int sectionNumber) {
        PrivacyFragment fragment = new PrivacyFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_privacy, container, false);
        
        TextView tvTermConditionsContent = (TextView) rootView.findViewById(R.id.fragment_privacy_tv_termconditions_content);
        tvTermConditionsContent.setClickable(true);
        CharSequence text = "Terms and conditions apply to your use of the Utility App. <a href=\"http://www.utility.example/documents/terms.pdf\">Find out more</a>.";
        // Html.fromHtml turns the anchor into a URLSpan; copying the result into a Spannable hands
        // removeUnderlines a spannable form of the text.
        Spannable spannedText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(text.toString()));
        tvTermConditionsContent.setText(CommonUtils.removeUnderlines(spannedText));
        // The movement method sends link clicks to onClickHandler instead of opening them itself.
        tvTermConditionsContent.setMovementMethod(new LinkMovementMethodExt(onClickHandler, URLSpan.class));
        
        TextView tvPrivacyContent = (TextView) rootView.findViewById(R.id.fragment_privacy_tv_privacy_content);
        tvPrivacyContent.setClickable(true);
        text = "We take your privacy seriously.<br><br>Our policy is to treat your privacy in line with the NSW privacy acts. We don't collect information about you unless you agree to provide information to us.<br><br>We collect information about how you use this app. We don't use it to identify you, but to aggregate results. This helps us evaluate and improve our services.<br><br>Find out more about your <a href=\"http://www.utility.example/privacy/index.htm\">Privacy</a>.";
        spannedText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(text.toString()));
        tvPrivacyContent.setText(CommonUtils.removeUnderlines(spannedText));
        tvPrivacyContent.setMovementMethod(new LinkMovementMethodExt(onClickHandler, URLSpan.class));
        
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; any other activity makes this cast throw
        // ClassCastException.
        MainActivity act = (MainActivity) activity;
        act.onSectionAttached(getArguments().getInt("section_number"));
        act.supportInvalidateOptionsMenu();
        CommonUtils.sendScreenTracker(activity, "Privacy");
    }
}
