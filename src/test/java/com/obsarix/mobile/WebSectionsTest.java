/*
 * Robolectric tests for the two sections built on web pages: Pay my bill, where a
 * PayMyBillActivity WebView is filled in by scripts, and Find answers, a help site shown in
 * MainActivity. The helpers give the tests their means of control. They start the activity from an
 * intent, run the WebViewClient's onPageFinished and read back the scripts that RecordingWebView
 * recorded, and call the page's "Injector" bridge by reflection. They also drain the browser
 * intents the activity started. Analytics is checked through MainActivityTest.lastAnalyticsHit.
 * The @Before method must switch to testing mode before any activity is built.
 */
package com.obsarix.mobile;

import static com.obsarix.mobile.MainActivityTest.clickDrawerRow;
import static com.obsarix.mobile.MainActivityTest.lastAnalyticsHit;
import static com.obsarix.mobile.MainActivityTest.shown;
import static com.obsarix.mobile.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obsarix.mobile.config.Config;
import com.obsarix.mobile.config.SWServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebSectionsTest {

	/**
	 * The first address Find answers loads; paths under it stay in the WebView.
	 */
	private static final String HELP = "http://help.utility.example/app/answers/list";

	/**
	 * The first and second entries of the testing-mode pay-my-bill config, read after the mode
	 * switch so they match the pages the activity works with.
	 */
	private String mPaymentPage;
	private String mResultPage;

	@Before
	public void testingMode() {
		Config.CurrentMode = Config.MODE_TESTING;
		mPaymentPage = SWServices.getPayMyBillServiceConfig().get(0);
		mResultPage = SWServices.getPayMyBillServiceConfig().get(1);
	}

	/**
	 * The extras carry the payment number as property_id and the balance in cents. setup() runs
	 * the lifecycle through resume, so the first page load has already been requested when this
	 * returns.
	 */
	static PayMyBillActivity payFromAccount(String paymentNumber, int balance) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayMyBillActivity.class)
				.putExtra("property_id", paymentNumber).putExtra("balance", balance);
		return Robolectric.buildActivity(PayMyBillActivity.class, intent).setup().get();
	}

	static WebView payWebView(Activity activity) {
		return (WebView) activity.findViewById(R.id.pmb_webview);
	}

	/** Tells the WebView's client that this page finished and returns the scripts it then ran. */
	static String finish(WebView view, String url) {
		// Clearing first means the result holds only what this one onPageFinished ran, which lets
		// a repeat call show what is not sent twice.
		RecordingWebView.loaded(view).clear();
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		return RecordingWebView.loaded(view).toString();
	}

	static void call(WebView view, String method, String... args) throws Exception {
		// Looks the method up with one String parameter per argument, so only all-String
		// signatures are reachable. setAccessible allows the call on a class that is not public,
		// and a throwing method fails the test through invoke.
		Object injector = shadowOf(view).getJavascriptInterface("Injector");
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method m = injector.getClass().getMethod(method, types);
		m.setAccessible(true);
		m.invoke(injector, (Object[]) args);
	}

	/** The addresses of the browser intents started since the last call, the newest first. */
	static List<String> browsed(Activity activity) {
		List<String> urls = new ArrayList<String>();
		Intent intent;
		// getNextStartedActivity removes each intent it returns, so a later call sees only newer
		// ones; intents that are not ACTION_VIEW are dropped as well.
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				urls.add(intent.getDataString());
			}
		}
		return urls;
	}

	@Test
	public void paymentPageGetsNumberAndAmountOnceAndApprovalAndEmailAreTracked() throws Exception {
		// A balance of 12345 cents should appear as 123.45 in the amount field.
		WebView view = payWebView(payFromAccount("12345678903", 12345));
		assertEquals(mPaymentPage, shadowOf(view).getLastLoadedUrl());
		String scripts = finish(view, mPaymentPage);
		assertTrue(scripts.contains("txtPaymentNumber').value='12345678903'"));
		assertTrue(scripts.contains("txtAmount').value='123.45'"));
		// Besides the number and amount, the script clears the card field, hides reset and routes
		// submit through the Injector bridge.
		assertTrue(scripts.contains("txtCardNumber').value=''"));
		assertTrue(scripts.contains("btnReset').style.display='none'"));
		assertTrue(scripts.contains("btnSubmit').setAttribute('onClick','Injector.onClickSubmit()')"));
		// A second finish of the same page must not fill the amount again.
		assertFalse(finish(view, mPaymentPage).contains("txtAmount').value="));

		// The result page hands its HTML back to Injector.loadHTML, which the test then calls
		// directly with approved text and the payment number.
		assertTrue(finish(view, mResultPage).contains("window.Injector.loadHTML("));
		call(view, "loadHTML", "<html><span class=\"txtBold\">approved.</span></html>", "12345678903");
		assertEquals("event: Pay my bill | Payment approved | 12345678903", lastAnalyticsHit());
		call(view, "onSubmitEmail", "ann@example.com");
		assertEquals("event: Pay my bill | Payment email | 12345678903", lastAnalyticsHit());
	}

	@Test
	public void amountIsCentsAsDollarsCappedAtOneThousandAndBlankForCreditOrNone() {
		// 705 gives 7.05; 100000 is exactly the 1000.00 cap; 150000 is capped to 1000.00; the
		// credit of -500 leaves the field blank.
		int[] balances = { 705, 100000, 150000, -500 };
		String[] amounts = { "7.05", "1000.00", "1000.00", "" };
		for (int i = 0; i < balances.length; i++) {
			WebView view = payWebView(payFromAccount("12345678903", balances[i]));
			assertTrue(finish(view, mPaymentPage).contains("txtAmount').value='" + amounts[i] + "'"));
		}
		// Opened from the drawer with no extras, the amount is blank and no payment number is
		// written at all.
		MainActivity activity = start();
		clickDrawerRow(activity, "Pay my bill");
		shown(activity);
		String scripts = finish(payWebView(activity), mPaymentPage);
		assertTrue(scripts.contains("txtAmount').value=''"));
		assertFalse(scripts.contains("txtPaymentNumber').value="));
	}

	@Test
	public void unapprovedPageAndInvalidEmailSendNoEvents() throws Exception {
		WebView view = payWebView(payFromAccount("12345678903", 12345));
		// Taken after the activity is built so that hits sent at start-up are not counted.
		String before = lastAnalyticsHit();
		// "declined." lacks the approval wording, and "not an email" fails the address check, so
		// neither should change the last hit.
		call(view, "loadHTML", "<html><span class=\"txtBold\">declined.</span></html>", "12345678903");
		call(view, "onSubmitEmail", "not an email");
		assertEquals(before, lastAnalyticsHit());
	}

	@Test
	public void backStepsThroughPageHistoryBeforeLeaving() {
		PayMyBillActivity activity = payFromAccount("12345678903", 12345);
		WebView view = payWebView(activity);
		// Two entries make the WebView able to go back. The first press goes back once and keeps
		// the activity, and the second press finishes it.
		shadowOf(view).pushEntryToHistory(mPaymentPage);
		shadowOf(view).pushEntryToHistory(mPaymentPage + "?step=2");
		activity.onBackPressed();
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void payMyBillAndFindAnswersShowTheNetworkErrorOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how offline is modelled here.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = start();
		for (String section : new String[] { "Pay my bill", "Find answers" }) {
			clickDrawerRow(activity, section);
			// In both sections the shown fragment's view is a TextView with the network-error text
			// instead of a web page.
			TextView error = (TextView) shown(activity).getView();
			assertEquals(activity.getString(R.string.label_network_error), error.getText().toString());
		}
		assertNull(activity.findViewById(R.id.pmb_webview));
	}

	static WebView openFindAnswers(MainActivity activity) {
		clickDrawerRow(activity, "Find answers");
		// The shown fragment's root view is the help site WebView.
		return (WebView) shown(activity).getView();
	}

	@Test
	public void helpSiteKeepsItsPagesAndSendsOutsideLinksAndDetailPagesToTheBrowser() {
		MainActivity activity = start();
		WebView view = openFindAnswers(activity);
		assertEquals(HELP, shadowOf(view).getLastLoadedUrl());
		// Discards intents from start-up so that only the two links below are listed.
		browsed(activity);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// False means the WebView loads the address itself. True means the client handed it to the
		// browser, which covers both another host and a detail page on the help host.
		assertFalse(client.shouldOverrideUrlLoading(view, HELP + "/page/2"));
		assertTrue(client.shouldOverrideUrlLoading(view, "https://www.utility.example/tap"));
		assertTrue(client.shouldOverrideUrlLoading(view, "http://help.utility.example/app/answers/detail/a_id/12"));
		assertEquals(Arrays.asList("http://help.utility.example/app/answers/detail/a_id/12",
				"https://www.utility.example/tap"), browsed(activity));
	}

	@Test
	public void searchKeywordIsTrackedFromThePathAndFromTheSearchState() {
		WebView view = openFindAnswers(start());
		WebViewClient client = shadowOf(view).getWebViewClient();
		// The keyword is taken from the /kw/ path segment and URL-decoded, so %20 becomes a space;
		// the page still loads in the WebView.
		assertFalse(client.shouldOverrideUrlLoading(view, HELP + "/search/1/kw/water%20meter/p/1"));
		assertEquals("event: Find answers | Search | water meter", lastAnalyticsHit());

		// The keyword sits at sf, then 176, then filters.keyword.filters.data, and is sent
		// Base64-encoded after "#s=".
		String state = "{\"sf\":{\"176\":{\"filters\":{\"keyword\":{\"filters\":{\"data\":\"burst pipe\"}}}}}}";
		client.onPageFinished(view, HELP + "#s=" + Base64.getEncoder().encodeToString(state.getBytes(StandardCharsets.UTF_8)));
		assertEquals("event: Find answers | Search | burst pipe", lastAnalyticsHit());

		// An empty state and one that does not decode to such JSON send nothing, so the last hit
		// stays "burst pipe".
		client.onPageFinished(view, HELP + "#s=");
		client.onPageFinished(view, HELP + "#s=A");
		assertEquals("event: Find answers | Search | burst pipe", lastAnalyticsHit());
	}

	@Test
	public void findAnswersBackStepsThroughHistory() {
		MainActivity activity = start();
		WebView view = openFindAnswers(activity);
		shadowOf(view).pushEntryToHistory(HELP);
		shadowOf(view).pushEntryToHistory(HELP + "/page/2");
		activity.onBackPressed();
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		// Once the WebView cannot go back, a press no longer calls goBack, so the count stays at
		// 1.
		shadowOf(view).setCanGoBack(false);
		activity.onBackPressed();
		assertEquals(1, shadowOf(view).getGoBackInvocations());
	}
}
