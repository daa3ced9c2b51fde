/*
 * Drives the Contact us and Privacy sections of MainActivity under Robolectric and checks that
 * each phone number, button and in-text link starts the expected dial or view intent and logs a
 * matching analytics event. Each test starts the activity, drains the first started intent (the
 * retire screen) so later reads see only their own intents, and then opens a section through the
 * drawer. contactPage switches the pager and returns the page's view, started reads the next
 * intent, and tapLink presses a link span the way a finger would.
 */
package com.obsarix.mobile;

import static com.obsarix.mobile.MainActivityTest.clickDrawerRow;
import static com.obsarix.mobile.MainActivityTest.idle;
import static com.obsarix.mobile.MainActivityTest.lastAnalyticsHit;
import static com.obsarix.mobile.MainActivityTest.shown;
import static com.obsarix.mobile.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactUsAndPrivacyTest {

	/** The view of the contact page at this position, shown. */
	static View contactPage(MainActivity activity, int position) {
		// shown idles the main looper first, so the Contact us fragment from the drawer click is
		// committed before it is looked up.
		Fragment contactUs = shown(activity);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.contact_us_pager);
		// Passing false turns off smooth scrolling so the page switches at once; the idle that
		// follows lets the pager create the page's child fragment.
		pager.setCurrentItem(position, false);
		idle();
		// The tag is the one FragmentPagerAdapter gives its pages: "android:switcher:" plus the
		// pager id and the position. The lookup therefore finds only pages that adapter created.
		return contactUs.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.contact_us_pager + ":" + position).getView();
	}

	/** The action and address of the next activity started. */
	static String started(MainActivity activity) {
		// getNextStartedActivity consumes the intent, so each call sees the next one; getAction
		// would throw if nothing was started. For page 0 the result is "android.intent.action.DIAL
		// tel:13 20 92".
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent.getAction() + " " + intent.getDataString();
	}

	/** Touches the text over the link to this address, as a finger would. */
	static void tapLink(TextView view, String url) {
		Spanned text = (Spanned) view.getText();
		// Every span whose URL matches is tapped, so a text that links the same address twice gets
		// two taps.
		for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
			if (span.getURL().equals(url)) {
				// One character past the span's start lands inside the link text, not on its edge
				// next to the character before it.
				int offset = text.getSpanStart(span) + 1;
				Layout layout = view.getLayout();
				int line = layout.getLineForOffset(offset);
				float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
				// y is the middle of the link's line; both coordinates add the view's total
				// padding because layout positions are measured from the text area.
				float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
				long now = SystemClock.uptimeMillis();
				// A DOWN then an UP at the same point and time make a tap that the TextView can
				// turn into a click on the span; idle then runs whatever that click posted.
				view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
				view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
				idle();
			}
		}
	}

	@Test
	public void eachContactPageDialsItsOwnNumber() {
		MainActivity activity = start();
		// Consumes the retire screen intent that start leaves queued, so started later reads only
		// the dial intents.
		shadowOf(activity).getNextStartedActivity();
		clickDrawerRow(activity, "Contact us");
		// titles and numbers share indexes with the pager positions 0 to 4.
		String[] titles = { "General enquiries", "Faults and leaks", "Help with languages", "Hearing and speech",
				"Corruption hotline" };
		String[] numbers = { "13 20 92", "13 20 90", "13 14 50", "13 36 77", "1800 500 965" };
		for (int i = 0; i < numbers.length; i++) {
			View page = contactPage(activity, i);
			ViewPager pager = (ViewPager) activity.findViewById(R.id.contact_us_pager);
			assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
			page.findViewById(R.id.tv_number).performClick();
			// started joins the action and the data, so for page 0 this expects
			// "android.intent.action.DIAL tel:13 20 92".
			assertEquals(Intent.ACTION_DIAL + " tel:" + numbers[i], started(activity));
			assertEquals("event: Contact us | Phone | " + numbers[i], lastAnalyticsHit());
		}
	}

	@Test
	public void contactLinksAndButtonsOpenTheirAddresses() {
		MainActivity activity = start();
		shadowOf(activity).getNextStartedActivity();
		clickDrawerRow(activity, "Contact us");
		View general = contactPage(activity, 0);
		// The views and urls arrays pair by index, all on the first page.
		int[] views = { R.id.tv_website, R.id.btn_facebook, R.id.btn_twitter, R.id.btn_linkedin };
		String[] urls = { "http://www.obsarix.com.au/", "https://www.facebook.com/ObsaRix",
				"https://twitter.com/sydneywaterhelp", "http://www.linkedin.com/company/sydney-water" };
		for (int i = 0; i < views.length; i++) {
			general.findViewById(views[i]).performClick();
			assertEquals(Intent.ACTION_VIEW + " " + urls[i], started(activity));
			assertEquals("event: Contact us | Link | " + urls[i], lastAnalyticsHit());
		}

		String kpmg = "http://www.kpmg.com/au/en/privacy/pages/default.aspx";
		// Position 4 is the last page, whose content text holds the link being tapped.
		tapLink((TextView) contactPage(activity, 4).findViewById(R.id.tv_content), kpmg);
		assertEquals(Intent.ACTION_VIEW + " " + kpmg, started(activity));
		assertEquals("event: Contact us | Link | " + kpmg, lastAnalyticsHit());
	}

	@Test
	public void privacyLinksOpenInTheBrowserAndAreTracked() {
		MainActivity activity = start();
		shadowOf(activity).getNextStartedActivity();
		clickDrawerRow(activity, "Privacy");
		shown(activity);
		// The Privacy content texts, paired by index with the link each one should hold.
		int[] views = { R.id.fragment_privacy_tv_termconditions_content, R.id.fragment_privacy_tv_privacy_content };
		String[] urls = { "http://www.utility.example/documents/terms.pdf", "http://www.utility.example/privacy/index.htm" };
		for (int i = 0; i < views.length; i++) {
			tapLink((TextView) activity.findViewById(views[i]), urls[i]);
			assertEquals(Intent.ACTION_VIEW + " " + urls[i], started(activity));
			assertEquals("event: Privacy | Link | " + urls[i], lastAnalyticsHit());
		}
	}
}
