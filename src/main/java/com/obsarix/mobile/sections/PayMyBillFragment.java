/*
 * Shows the bill payment web page in a WebView and adjusts it from the app side by running
 * JavaScript after each page finishes loading. onCreateView loads the first configured URL. On the
 * payment page, onPageFinished adds a notice and fills the payment number. On the first load only,
 * it also fills the amount and clears the card fields. It then hides Reset and points Submit at
 * the bridge object named Injector. On the approval page it hands the page HTML and the email
 * button to that bridge, whose methods send tracking events and share mPaymentNumber with those
 * page hooks. The progress dialog is built in onAttach and shown on every page start. A local
 * broadcast, registered from onResume to onPause, hides the keyboard when the drawer opens.
 */
package com.obsarix.mobile.sections;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.obsarix.mobile.MainActivity;
import com.obsarix.mobile.R;
import com.obsarix.mobile.config.SWServices;
import com.obsarix.mobile.utils.CommonUtils;
import com.obsarix.mobile.utils.Constants;

import java.util.ArrayList;

/**
 * Without a network connection only the error layout is inflated, so mWebView and mConfig stay
 * null; handleBackPressed and the drawer receiver check mWebView for null.
 */
@SuppressLint("JavascriptInterface")
public class PayMyBillFragment extends Fragment {

    private WebView mWebView;
    private ProgressDialog mProgressDialog;
    /**
     * Set to false once the amount has been written, so later loads of the payment page neither
     * overwrite the amount nor clear the card fields.
     */
    private boolean isFirstLoad = true;
    /**
     * Compared with the finished URL to decide whether the card fields are cleared; it starts as
     * an empty string.
     */
    private String mPrevUrl = "";
    /**
     * Service URLs read by index: index 0 is the payment page, which is loaded first and matched
     * exactly (ignoring case); index 2 is a substring that marks the approval page.
     */
    private ArrayList<String> mConfig;

    /**
     * Set from the property_id argument on the payment page, then replaced by the page's approved
     * payment number in loadHTML; onSubmitEmail reports whatever value it holds at that moment.
     */
    private String mPaymentNumber;
    /**
     * Amount owed in cents, read from the balance argument, defaulting to 0 when absent.
     */
    private int mBalance;

    /**
     * Stores only section_number; balance and property_id must be added to the arguments by the
     * caller, or getInt yields 0 and getString yields null.
     */
    public static PayMyBillFragment newInstance(int sectionNumber) {
        PayMyBillFragment fragment = new PayMyBillFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView;
        final Activity act = getActivity();

        if (!CommonUtils.isNetworkConnected(act)) {
            rootView = inflater.inflate(R.layout.network_error_layout, container, false);
        }
        else {
            mConfig = SWServices.getPayMyBillServiceConfig();
            rootView = inflater.inflate(R.layout.fragment_pay_my_bill, container, false);
            mWebView = (WebView) rootView.findViewById(R.id.pmb_webview);

            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // WebView reports 0 to 100 while Activity.setProgress takes 0 to 10000, hence
                    // the factor of 100; the dialog is dismissed at 100 as well as in
                    // onPageFinished.
                    act.setProgress(progress*100);
                    if(progress == 100){
                        mProgressDialog.dismiss();
                    }
                }
            });

            // Focus is requested on touch down and up so inputs inside the page can take keyboard
            // input; returning false leaves the event to the WebView for scrolling and clicks.
            mWebView.requestFocus(View.FOCUS_DOWN);
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                    }
                return false;
                }
            });

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Every load error shows a short toast with the description and also reports
                    // it to the exception tracker.
                    Toast.makeText(act, "Failed to open the webpage! " + description, Toast.LENGTH_SHORT).show();
                    CommonUtils.sendExceptionTracker(act, description);
                }

                @Override
                public void onPageStarted (WebView view, String url, Bitmap favicon) {
                    mProgressDialog.show();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    mProgressDialog.dismiss();
                    
                    // The match is exact apart from case, so any extra query string or other
                    // variation of the start URL skips all of the injection below.
                    if (url.equalsIgnoreCase(mConfig.get(0))) {
                        String injectNotice = "(function() { "
                                +"var table = document.getElementById('tblPayment');"
                                +"var form = document.getElementById('aspnetForm');"
                                +"var p = document.createElement('p'); "
                                +"p.appendChild(document.createTextNode('Please include dollars and cents'));"
                                +"p.setAttribute('style', 'font-family: Arial, Helvetica, sans-serif; font-size: 10pt;color: #3f464a;');"
                                +"form.insertBefore(p, table);" 
                                +"}) ()";
                        // Inserts a paragraph asking for dollars and cents inside the form, just
                        // above the payment table.
                        view.loadUrl("javascript: " + injectNotice);
                        
                        
                        mPaymentNumber = getArguments().getString("property_id");
                        if(mPaymentNumber != null) {
                            // Backslashes are escaped before quotes so the backslashes added for
                            // quotes are not doubled; for example a'b becomes a\'b inside the
                            // single-quoted script string.
                            view.loadUrl("javascript:(function() { document.getElementById('" 
                                    + "ctl00_cphMaincontainer_txtPaymentNumber" + "').value='"
                                    + mPaymentNumber.replace("\\", "\\\\").replace("'", "\\'") + "'; }) ()");
                        }

                        if(isFirstLoad) {
                            mBalance = getArguments().getInt("balance", 0);

                            // Balance is in cents; larger amounts are capped
                            String strBalance = "";
                            // Example: 12345 cents gives 123 and 45, so 123.45; 1205 gives 12 and
                            // 5, padded to 12.05. Above the cap the fixed 1000.00 is used, and
                            // zero or a negative balance leaves the field empty.
                            if (mBalance > Constants.MAX_PAYMENT_AMOUNT) {
                                strBalance = "1000.00";
                            } else if (mBalance > 0) {
                                strBalance += (Math.abs(mBalance)/100);
                                strBalance += ".";
                                String centZero = String.valueOf(Math.abs(mBalance)%100);
                                if(centZero.length() < 2) {
                                    centZero = "0" + centZero;
                                }
                                strBalance += centZero;
                            }

                            // Cleared before the amount is written, so only the first finished
                            // load of the payment page fills the amount and clears the card
                            // fields.
                            isFirstLoad = false;
                            view.loadUrl("javascript:(function() { document.getElementById('" + "ctl00_cphMaincontainer_txtAmount" + "').value='"
                                    + strBalance + "'; }) ()");

                            //Clear Credit Card field if previous url !=  payment page
                            if(!mPrevUrl.equalsIgnoreCase(url)) {                         
                                view.loadUrl("javascript:(function() { document.getElementById('ctl00_cphMaincontainer_txtCardNumber').value=''; }) ()");
                                view.loadUrl("javascript:(function() { document.getElementById('ctl00_cphMaincontainer_txtExpiryMonth').value=''; }) ()");
                                view.loadUrl("javascript:(function() { document.getElementById('ctl00_cphMaincontainer_txtExpiryYear').value=''; }) ()");
                                view.loadUrl("javascript:(function() { document.getElementById('ctl00_cphMaincontainer_txtCVNumber').value=''; }) ()");
                            }
                        }

                        //Hide Reset button, add event tracking to Submit button
                        view.loadUrl("javascript:(function() { document.getElementById('ctl00_cphMaincontainer_btnReset').style.display='none'; }) ();");
                        // Sets the Submit button's onClick attribute to call the bridge, so each
                        // click is tracked through onClickSubmit.
                        view.loadUrl("javascript:" + "(function() { document.getElementById('ctl00_cphMaincontainer_btnSubmit').setAttribute('onClick','Injector.onClickSubmit()'); }) ();");

                        // Setting these inputs to type number lets the page ask for a numeric
                        // keyboard.
                        view.loadUrl("javascript:(function() { document.getElementById('ctl00_cphMaincontainer_txtPaymentNumber').setAttribute('type','number'); }) ()");
                        view.loadUrl("javascript:(function() { document.getElementById('ctl00_cphMaincontainer_txtCardNumber').setAttribute('type','number'); }) ()");
                        view.loadUrl("javascript:(function() { document.getElementById('ctl00_cphMaincontainer_txtExpiryMonth').setAttribute('type','number'); }) ()");
                        view.loadUrl("javascript:(function() { document.getElementById('ctl00_cphMaincontainer_txtExpiryYear').setAttribute('type','number'); }) ()");
                        view.loadUrl("javascript:(function() { document.getElementById('ctl00_cphMaincontainer_txtCVNumber').setAttribute('type','number'); }) ()");
                    }
                    else if (url.contains(mConfig.get(2))) { //Approved, add email sending event
                        // On the approval page the whole document HTML and the approved payment
                        // number text go to loadHTML. A click listener on the email button passes
                        // the typed address to onSubmitEmail.
                        view.loadUrl("javascript:window.Injector.loadHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>',document.getElementById('ctl00_cphMaincontainer_lblApprovePaymentNumber').textContent);");
                        view.loadUrl("javascript:(function() {"  
                                +"document.getElementById('ctl00_cphMaincontainer_Button1').addEventListener('click', function() {"
                                    +"var email = document.getElementById('ctl00_cphMaincontainer_txtEmailAddress').value;"
                                    +"window.Injector.onSubmitEmail(email);"
                                +"});"
                                +"})();");
                    }
                }
            });

            String url = mConfig.get(0);
            // Registered as window.Injector before the first loadUrl, so every page loaded in this
            // view can call these methods; only the annotated methods are reachable from the page.
            mWebView.addJavascriptInterface(new Object() {
                
                // Track approved bpoint payment
                @JavascriptInterface
                public void loadHTML(String html, String paymentNumber) {
                    // A payment counts only if the HTML holds the approved marker span; otherwise
                    // nothing is sent and mPaymentNumber keeps its previous value.
                    if(html.contains("<span class=\"txtBold\">approved.</span>")) {
                        mPaymentNumber = paymentNumber;
                        CommonUtils.sendEventTracker(getActivity()
                            , "Pay my bill"
                            , "Payment approved"
                            , paymentNumber);
                    }                      
                }
                
                // Submit email for bpoint, send event
                @JavascriptInterface
                public void onSubmitEmail(String email) {
                    // Addresses that fail validation send no event.
                    if(CommonUtils.isValidEmail(email)) {
                        CommonUtils.sendEventTracker(getActivity()
                            , "Pay my bill"
                            , "Payment email"
                            , mPaymentNumber);
                    }
                }
                
                // Click Submit button for bpoint, send event
                @JavascriptInterface
                public void onClickSubmit() {
                    CommonUtils.sendEventTracker(getActivity()
                            , "Pay my bill"
                            , "Submit"
                            , "Null");
                }
            }, "Injector");
            
            mWebView.loadUrl(url);
            // The timing event is sent right after the load starts, with the start URL as its
            // label.
            CommonUtils.sendTimingTracker(act
                    , "Pay my bill"
                    , "Load"
                    , url);
        }
        
        return rootView;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The section callback and menu refresh run only for a MainActivity host; the screen
        // tracker and dialog are set up for any host.
        if (activity instanceof MainActivity) {
            MainActivity act = (MainActivity) activity;
            act.onSectionAttached(getArguments().getInt("section_number"));
            act.supportInvalidateOptionsMenu();
        }
        CommonUtils.sendScreenTracker(activity, "Pay my bill");
        // Created here rather than in onCreateView because the page clients show and dismiss it.
        // It is not cancelable, so it stays up until the page reports done or the fragment
        // detaches.
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage("Fetching data...");
        mProgressDialog.setCancelable(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismissing here keeps the non-cancelable dialog from staying attached to the activity
        // the fragment is leaving.
        mProgressDialog.dismiss();
    }

    // Allow back button navigate on web view
    public boolean handleBackPressed() {
        // Returns true when the press was used inside the web view, and false when the caller
        // should handle it.
        if (mWebView != null) {
            if (mWebView.canGoBack()) {
                
                // On this result page the view is blanked and sent to the merchant start page
                // instead of stepping back through history.
                if(mWebView.getUrl().equalsIgnoreCase("https://bpoint-uat.premier.com.au/merchant/Result.aspx")) {
                    mWebView.loadUrl("about:blank");
                    mWebView.loadUrl("https://www.bpoint.com.au/merchant/Default.aspx");
                }
                else {
                    mWebView.goBack();
                }
                return true;
            } 
            else {
                // With no history the current load is stopped and false is returned.
                mWebView.stopLoading();
            }
        }
        return false;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // Paired with the registration in onResume, so drawer broadcasts are handled only while
        // the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDrawerOpenReceiver);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDrawerOpenReceiver,
          new IntentFilter("action.drawer.open"));
    }
    
    /**
     * Public field; on the drawer-open action it hides the soft keyboard for the WebView's window,
     * and it does nothing while mWebView is null.
     */
    public BroadcastReceiver mDrawerOpenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
          if(intent.getAction().equalsIgnoreCase("action.drawer.open")) {
              InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
              if (imm != null) {
                  if(mWebView != null) {
                      imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
                  }
              }
          }   
        }
    };
}
