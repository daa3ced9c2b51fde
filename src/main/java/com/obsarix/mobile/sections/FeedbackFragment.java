/*
 * Collects a star rating, required feedback text and optional name, email and phone, then posts
 * them as one SOAP XML message. The send button's click handler builds a timestamp, checks that
 * the feedback is not blank, HTML-encodes the typed fields and passes nine strings in a fixed
 * order to PostFeedbackTask. The task's background step fills the envelope's nine placeholders in
 * that same order. The progress dialog built in onCreate is shown before the request and dismissed
 * afterwards, and a 200 status clears the form. While resumed, the fragment listens for a local
 * drawer-open broadcast and hides the keyboard.
 */
package com.obsarix.mobile.sections;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.obsarix.mobile.MainActivity;
import com.obsarix.mobile.R;
import com.obsarix.mobile.config.SWServices;
import com.obsarix.mobile.utils.CommonUtils;
import com.obsarix.mobile.utils.SwSSLSocketFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class FeedbackFragment extends Fragment
{
    public static final String TAG = FeedbackFragment.class.getSimpleName();

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static FeedbackFragment newInstance(int sectionNumber)
    {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        // The section number is read back in onAttach through getArguments, so a fragment built
        // without this factory has no arguments to read there.
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Built once in onCreate and shared with PostFeedbackTask, which shows it in onPreExecute and
     * dismisses it in onPostExecute.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Kept as fields, unlike the rating bar, so that clearInput can empty them after a successful
     * post.
     */
    private EditText mEditFeedback;
    private EditText mEditName;
    private EditText mEditMail;
    private EditText mEditPhone;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Sending your feedback...");
        // Not cancelable, so back cannot close it while the request runs; only onPostExecute
        // dismisses it.
        mProgressDialog.setCancelable(false);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

        Button btnSend = (Button) rootView.findViewById(R.id.fragment_feedback_btn_send);
        // Final because the click listener below reads the rating at the moment of the click.
        final RatingBar ratingBar =(RatingBar) rootView.findViewById(R.id.fragment_feedback_rating_bar);
        mEditFeedback = (EditText) rootView.findViewById(R.id.fragment_feedback_edt_feedback);
        mEditName = (EditText) rootView.findViewById(R.id.fragment_feedback_edt_name);
        mEditMail = (EditText) rootView.findViewById(R.id.fragment_feedback_edt_mail);
        mEditPhone = (EditText) rootView.findViewById(R.id.fragment_feedback_edt_phone);

        btnSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The timestamp records when the button was pressed, not when the request is sent.
                Calendar c = Calendar.getInstance();

                //--Format 2013-12-03T22:10:10-04:00
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
                {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos)
                    {
                        StringBuffer toFix = super.format(date, toAppendTo, pos);
                        // The Z pattern writes the offset as -0400; inserting a colon two
                        // characters from the end turns it into -04:00. For example,
                        // 2013-12-03T22:10:10-0400 becomes 2013-12-03T22:10:10-04:00. This relies
                        // on the offset being the last text in the buffer.
                        return toFix.insert(toFix.length() - 2, ':');
                    }
                };
                String timeStamp = df.format(c.getTime());

                // Blank or whitespace-only feedback stops here with a toast; name, email and phone
                // are optional and may be sent empty.
                if(validateInput(mEditFeedback))
                {
                    // htmlEncode escapes characters such as <, > and &, so the typed text does not
                    // change the structure of the XML it is formatted into.
                    String feedback = TextUtils.htmlEncode(mEditFeedback.getText().toString());

                    // The argument order must match the placeholder order in FEED: timestamp,
                    // rating, feedback, name, email, phone, operating system, device model, app
                    // version. The float rating becomes text, so 3.5 stars is sent as "3.5".
                    new PostFeedbackTask().execute(timeStamp, ""+ratingBar.getRating(),
                            feedback,
                            TextUtils.htmlEncode(mEditName.getText().toString()),
                            TextUtils.htmlEncode(mEditMail.getText().toString()),
                            TextUtils.htmlEncode(mEditPhone.getText().toString()),
                            CommonUtils.getOperatingSystem(), CommonUtils.getDeviceModel(),
                            CommonUtils.getAppVersion(getActivity()));

                    // The event is tracked as soon as the task starts, before the outcome of the
                    // post is known.
                    CommonUtils.sendEventTracker(getActivity(), "Feedback", "Submit", "Null");
                }
            }
        });

        return rootView;
    }

    /**
     * Returns true only when the field holds some non-whitespace text; otherwise it shows a toast
     * and returns false.
     */
    private boolean validateInput(EditText edt)
    {
        boolean valid = false;
        if(edt.getText().toString().trim().equals(""))
        {
            Toast.makeText(getActivity(), "Please enter your feedback.", Toast.LENGTH_SHORT).show();
        }
        else
        {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast means this fragment can be attached only to MainActivity; any other host throws
        // ClassCastException here.
        MainActivity act = (MainActivity) activity;

        act.onSectionAttached(getArguments().getInt("section_number"));
        // Rebuilds the host's options menu for the section that is now showing.
        act.supportInvalidateOptionsMenu();

        CommonUtils.sendScreenTracker(activity, "Feedback");
    }

    /**
     * Called only after a 200 response; the rating bar keeps its value.
     */
    void clearInput()
    {
        mEditFeedback.setText("");
        mEditName.setText("");
        mEditMail.setText("");
        mEditPhone.setText("");
    }

    /**
     * Takes the nine strings from the click handler and yields the HTTP status code, or -1 when no
     * response arrived.
     */
    private class PostFeedbackTask extends AsyncTask<String, String, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mProgressDialog.show();
        }

        protected Integer doInBackground(String... data)
        {
            // Stays -1 when execute throws, so onPostExecute reports -1 as the error code.
            int resultCode = -1;
            // The list is read by position: 0 is the endpoint URL, 1 the user name and 2 the
            // password.
            ArrayList<String> config = SWServices.getDataFeedServiceConfig();
            HttpClient httpclient = getSwHttpClient();

            final String URL = config.get(0);
            HttpPost httppost = new HttpPost(URL);
            httppost.setHeader("Content-Type", "text/xml");

            String username = config.get(1);
            String password = config.get(2);
            String credentials = username+":"+password;
            byte[] headerBytes = credentials.getBytes();
            // HTTP Basic authentication takes Base64 of user:password, and NO_WRAP keeps the
            // encoded value free of line breaks, which would otherwise split the header.
            String headerEncoded = Base64.encodeToString(headerBytes, Base64.NO_WRAP);
            httppost.setHeader("Authorization", "Basic " + headerEncoded);
            httppost.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36");

            // Holds nine %s placeholders that are filled in order by String.format below; any
            // literal percent sign added to this template would have to be written as %%.
            final String FEED = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:r1=\"http://www.utility.example/xsd/esb/entity/customer/datafeed/r1\" xmlns:r001=\"http://www.utility.example/esb/message/r001\">"
                    + "<soapenv:Header/>"
                    + "<soapenv:Body>"
                    + "<r1:SubmitDataFeedRequest>"
                    + "<r001:Header>"
                    + "<r001:Action>submitDataFeed</r001:Action>"
                    + "<r001:MessageId></r001:MessageId>"
                    + "<r001:Timestamp>%s</r001:Timestamp>"
                    + "<r001:Source>Utility Customer Mobile App</r001:Source>"
                    + "<r001:Type>IN</r001:Type>"
                    + "<r001:UserId></r001:UserId>"
                    + "</r001:Header>"
                    + "<r1:SubmitDataFeedRequestPayload>"
                    + "<r1:ProcessKey>InternetSWCForm</r1:ProcessKey>"
                    + "<r1:PayloadData>"
                    + "<r1:FormName>MobileCustomer</r1:FormName>"
                    + "<r1:AttributeList>"
                    + "<r1:Attribute>"
                    + "<r1:Name>Rating</r1:Name>"
                    + "<r1:Value>%s</r1:Value>"
                    + "</r1:Attribute>"
                    + "<r1:Attribute>"
                    + "<r1:Name>Feedback</r1:Name>"
                    + "<r1:Value>%s</r1:Value>"
                    + "</r1:Attribute>"
                    + "<r1:Attribute>"
                    + "<r1:Name>Name</r1:Name>"
                    + "<r1:Value>%s</r1:Value>"
                    + "</r1:Attribute>"
                    + "<r1:Attribute>"
                    + "<r1:Name>EmailAddress</r1:Name>"
                    + "<r1:Value>%s</r1:Value>"
                    + "</r1:Attribute>"
                    + "<r1:Attribute>"
                    + "<r1:Name>ContactNumber</r1:Name>"
                    + "<r1:Value>%s</r1:Value>"
                    + "</r1:Attribute>"
                    + "<r1:Attribute>"
                    + "<r1:Name>OperatingSystem</r1:Name>"
                    + "<r1:Value>%s</r1:Value>"
                    + "</r1:Attribute>"
                    + "<r1:Attribute>"
                    + "<r1:Name>DeviceModel</r1:Name>"
                    + "<r1:Value>%s</r1:Value>"
                    + "</r1:Attribute>"
                    + "<r1:Attribute>"
                    + "<r1:Name>AppVersion</r1:Name>"
                    + "<r1:Value>%s</r1:Value>"
                    + "</r1:Attribute>"
                    + "</r1:AttributeList>"
                    + "</r1:PayloadData>"
                    + "</r1:SubmitDataFeedRequestPayload>"
                    + "</r1:SubmitDataFeedRequest>"
                    + "</soapenv:Body>"
                    + "</soapenv:Envelope>";

            // Values are inserted as given: only the user-typed fields were HTML-encoded earlier,
            // while the operating system, model and version strings go in unchanged.
            String xmlFormatted = String.format(FEED, data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7], data[8]);

            try
            {
                // If the charset were rejected, the request would still be executed below, but
                // with no body.
                httppost.setEntity(new StringEntity(xmlFormatted, "utf-8"));
            }
            catch (UnsupportedEncodingException e1)
            {
                e1.printStackTrace();
            }

            try
            {
                // Blocks this background thread until the server answers; only the status code is
                // kept and the response body is not read.
                HttpResponse response = httpclient.execute(httppost);
                StatusLine status = response.getStatusLine();
                resultCode = status.getStatusCode();
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            // Each task builds its own client, so shutting down its connection manager frees its
            // connections whether or not the request succeeded.
            httpclient.getConnectionManager().shutdown();
            return resultCode;
        }

        /**
         * Builds a client that uses SwSSLSocketFactory for https on port 443 and plain sockets for
         * http on port 80. If any setup step throws, a default client without this registry is
         * returned instead.
         */
        private HttpClient getSwHttpClient()
        {
            HttpClient client;
            try
            {
                // Prepare the SSL socket factory
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // A KeyStore must be loaded before use; loading from null creates an empty store.
                trustStore.load(null, null);

                SwSSLSocketFactory sf = new SwSSLSocketFactory(trustStore, getActivity());
                sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                // Set the connection manager with HTTP parameters
                HttpParams params = new BasicHttpParams();
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                // HTTP/1.1 and UTF-8 content encoding apply to every request made through this
                // client.
                HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", sf, 443));
                // A thread-safe manager lets the single client be used from the background thread
                // that executes the post.
                ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

                // Create the client
                client = new DefaultHttpClient(ccm, params);
            }
            catch (Exception e)
            {
                client = new DefaultHttpClient();
            }
            return client;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            // Dismissed before any check, so it closes on every outcome. A toast follows unless the
            // fragment has left its activity meanwhile.
            mProgressDialog.dismiss();
            // isAdded guards the calls to getActivity below, which returns null once the fragment
            // has left its activity.
            if(result != null && isAdded())
            {
                int statusCode = result;
                // Only exactly 200 counts as success; any other code, including -1 from a failed
                // request, is shown in the failure toast.
                if(statusCode == 200)
                {
                    clearInput();
                    Toast.makeText(getActivity(), "Thanks for sending us your feedback.", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(getActivity(), "Failed to post your feedback! Error code: "+statusCode, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so it acts only while this fragment is
     * in the foreground.
     */
    public BroadcastReceiver mDrawerOpenReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equalsIgnoreCase("action.drawer.open"))
            {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // getView is null before onCreateView has run or after the view is destroyed, so
                // the keyboard is hidden only when a window token exists.
                if(imm != null && FeedbackFragment.this.getView() != null)
                {
                    imm.hideSoftInputFromWindow(FeedbackFragment.this.getView().getWindowToken(), 0);
                }
            }
        }
    };

    @Override
    public void onPause()
    {
        super.onPause();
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
