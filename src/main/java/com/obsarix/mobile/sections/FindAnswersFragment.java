/*
 * Shows a help site's answers list in a WebView built in code, or an error layout when no network
 * is found at creation time. The WebViewClient keeps navigation on the help site's list pages and
 * sends other links and answer detail pages to the browser. It also tracks search keywords from
 * two URL forms: a path segment after kw/ during navigation, and Base64-encoded JSON after #s=
 * once a page has finished. handleBackPressed lets the host step back through web history. A
 * drawer-open broadcast, received only between onResume and onPause, hides the keyboard and clears
 * the page's search box.
 */
package com.obsarix.mobile.sections;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsarix.mobile.MainActivity;
import com.obsarix.mobile.R;
import com.obsarix.mobile.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class FindAnswersFragment extends Fragment
{
    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static FindAnswersFragment newInstance(int sectionNumber)
    {
        FindAnswersFragment fragment = new FindAnswersFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stays null when the error layout is shown, which is why handleBackPressed and the receiver
     * check it first.
     */
    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final Activity act = this.getActivity();
        View rootView = null;

        // Connectivity is checked only when the view is created; a connection lost later is not
        // detected here.
        if(!CommonUtils.isNetworkConnected(act))
        {
            rootView = inflater.inflate(R.layout.network_error_layout, container, false);
        }
        else
        {
            mWebView = new WebView(act);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebChromeClient(new WebChromeClient()
            {
                // WebView reports progress from 0 to 100, while the activity's progress bar runs
                // from 0 to 10000, so 45 percent becomes 4500.
                public void onProgressChanged(WebView view, int progress)
                {
                    //Show the page loading progress in the activity's progress bar
                    act.setProgress(progress * 100);
                }
            });

            mWebView.requestFocus(View.FOCUS_DOWN);
            // Requests focus on touch down and up so that the page's text fields can take keyboard
            // input; returning false lets the WebView still handle the touch itself.
            mWebView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus())
                            {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });

            mWebView.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                {
                    CommonUtils.sendExceptionTracker(act, description);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // Returning true stops the WebView from loading the URL, and false lets it
                    // load in place.
                    boolean overrideLoading = false;

                    // Any URL off the help host, and answer detail pages on it, open in an
                    // external browser instead.
                    if(!url.contains("help.utility.example") ||
                            url.contains("http://help.utility.example/app/answers/detail")) 	//Don't allow going to the detail page
                    {
                        CommonUtils.intentBrowser(getActivity(), url);
                        overrideLoading = true;
                    }
                    else if(url.contains("answers/list/search/1/kw/"))
                    {
                        try
                        {
                            //Example of url when searching keywords: .../app/answers/list/search/1/kw/ABC/p/1
                            //ABC is keywords to be searched
                            String keyword = url.split("kw/")[1].split("/")[0]; //ABC
                            // Turns escapes into text before tracking, so a path ending in
                            // kw/water%20bill/p/1 is tracked as "water bill".
                            keyword = URLDecoder.decode(keyword, "utf-8");
                            CommonUtils.sendEventTracker(act, "Find answers", "Search", keyword);
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            // Parse failures are reported to the exception tracker and never block
                            // the search page from loading.
                            CommonUtils.sendExceptionTracker(act, e.getMessage());
                        }
                        catch (NullPointerException e)
                        {
                            CommonUtils.sendExceptionTracker(act, e.getMessage());
                        }
                        catch (ArrayIndexOutOfBoundsException e)
                        {
                            CommonUtils.sendExceptionTracker(act, e.getMessage());
                        }
                        // Search result pages still load inside the WebView after the keyword is
                        // tracked.
                        overrideLoading = false;
                    }
                    else
                    {
                        overrideLoading = false;
                    }

                    return overrideLoading;
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    //The search state is a Base64-encoded JSON object after "#s="
                    if(url.contains("http://help.utility.example/app/answers/list#s="))
                    {
                        // Stays empty unless the whole JSON path below resolves; any failure is
                        // swallowed by the empty catches, and nothing is tracked.
                        String keyword = "";
                        try
                        {
                            String data = url.split("#s=")[1];
                            // Base64.decode throws IllegalArgumentException on malformed input,
                            // which the last catch absorbs.
                            byte[] dataByte = Base64.decode(data, Base64.DEFAULT);
                            String dataDecoded = new String(dataByte);
                            JSONObject jsonData = new JSONObject(dataDecoded);
                            // getJSONObject throws JSONException when a key on this fixed path is
                            // missing, so only search state with exactly this nesting produces an
                            // event.
                            keyword = jsonData.getJSONObject("sf").getJSONObject("176")
                                    .getJSONObject("filters").getJSONObject("keyword")
                                    .getJSONObject("filters")
                                    .getString("data");
                            CommonUtils.sendEventTracker(getActivity(), "Find answers", "Search", keyword);
                        }
                        catch (JSONException e)
                        {
                        }
                        catch (ArrayIndexOutOfBoundsException e)
                        {
                        }
                        catch (IllegalArgumentException e)
                        {
                        }
                    }

                    super.onPageFinished(view, url);
                }
            });

            // A new WebView is built each time the view is created, so page history starts again
            // from this list page.
            String findAnswersUrl = "http://help.utility.example/app/answers/list";
            mWebView.loadUrl(findAnswersUrl);
            rootView = mWebView;

            CommonUtils.sendTimingTracker(act, "Find answers", "Load", findAnswersUrl);
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        MainActivity act = (MainActivity) activity;

        act.onSectionAttached(getArguments().getInt("section_number"));
        act.supportInvalidateOptionsMenu();

        CommonUtils.sendScreenTracker(activity, "Find answers");
    }

    /**
     * Returns true when the WebView went back a page, telling the caller that back has been
     * handled. With no history it stops any load in progress and returns false, and with no
     * WebView it also returns false.
     */
    public boolean handleBackPressed()
    {
        boolean handled = false;
        if(mWebView != null)
        {
            if (mWebView.canGoBack())
            {
                handled = true;
                mWebView.goBack();
            }
            else
            {
                mWebView.stopLoading();
            }
        }

        return handled;
    }

    public BroadcastReceiver mDrawerOpenReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equalsIgnoreCase("action.drawer.open"))
            {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null && FindAnswersFragment.this.mWebView != null)
                {
                    imm.hideSoftInputFromWindow(FindAnswersFragment.this.mWebView.getWindowToken(), 0);
                    // Runs a script in the current page that clears the search box identified by
                    // this element id.
                    FindAnswersFragment.this.mWebView.loadUrl("javascript:(function() { document.getElementById('rn_KeywordText2_0_Text').value=''; }) ()");
                }
            }
        }
    };

    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is never left registered while
        // the fragment is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDrawerOpenReceiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDrawerOpenReceiver,
                new IntentFilter("action.drawer.open"));
    }
}
