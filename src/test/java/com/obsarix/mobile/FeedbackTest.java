/*
 * Sends feedback from the Feedback section to the stub ServiceServer and checks the toast, the
 * state of the form afterwards and what the server kept in its feedback file. Before each test the
 * file is deleted, the server is started through CheckMyAccountTest and Feedback is opened from
 * the drawer; the server is stopped after each test. send fills every field, taps Send and idles,
 * so the reply has already been handled when it returns unless the test holds back the AsyncTask.
 */
package com.obsarix.mobile;

import static com.obsarix.mobile.MainActivityTest.clickDrawerRow;
import static com.obsarix.mobile.MainActivityTest.idle;
import static com.obsarix.mobile.MainActivityTest.shown;
import static com.obsarix.mobile.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RatingBar;

import com.obsarix.stubs.ServiceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/**
	 * The stub server's file of received feedback; tests read it to see what was posted, and check
	 * that it is absent when nothing should have been.
	 */
	private static final File KEPT = new File(ServiceServer.FEEDBACK_FILE);

	private ServiceServer mServer;
	private MainActivity mActivity;

	@Before
	public void openFeedback() throws Exception {
		// Deleting first keeps records from earlier tests out of the count; delete just returns
		// false when there is no file.
		KEPT.delete();
		mServer = CheckMyAccountTest.startServer();
		mActivity = start();
		clickDrawerRow(mActivity, "Feedback");
		shown(mActivity);
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	private EditText field(int id) {
		return (EditText) mActivity.findViewById(id);
	}

	private void send(float rating, String feedback, String name, String mail, String phone) {
		((RatingBar) mActivity.findViewById(R.id.fragment_feedback_rating_bar)).setRating(rating);
		field(R.id.fragment_feedback_edt_feedback).setText(feedback);
		field(R.id.fragment_feedback_edt_name).setText(name);
		field(R.id.fragment_feedback_edt_mail).setText(mail);
		field(R.id.fragment_feedback_edt_phone).setText(phone);
		mActivity.findViewById(R.id.fragment_feedback_btn_send).performClick();
		// shown idles the main looper, so the post's reply and any toast it shows are handled
		// before send returns.
		shown(mActivity);
	}

	@Test
	public void feedbacksReachTheDataFeedAndClearTheForm() throws Exception {
		send(4.5f, "Tap water tastes <odd> & \"metallic\"", "Ann Lee", "ann@example.com", "0400 000 000");
		assertEquals("Thanks for sending us your feedback.", ShadowToast.getTextOfLatestToast());
		assertEquals("", field(R.id.fragment_feedback_edt_feedback).getText().toString());
		assertEquals("", field(R.id.fragment_feedback_edt_name).getText().toString());
		send(1f, "Slow to load", "", "", "");

		String kept = new String(Files.readAllBytes(KEPT.toPath()), StandardCharsets.UTF_8);
		// Records are separated by a blank line, so two posts give two parts.
		String[] feedbacks = kept.split("\n\n");
		assertEquals(2, feedbacks.length);
		// The first line is an ISO-8601 timestamp with a numeric offset such as +10:00; the rest
		// of the record may be anything, including newlines.
		assertTrue(feedbacks[0].matches("Timestamp=\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d\\d:\\d\\d\n[\\s\\S]*"));
		// The text with <, & and quotes must be kept exactly as typed, and the record ends with
		// the device fields and AppVersion.
		assertTrue(feedbacks[0].endsWith("\nRating=4.5\nFeedback=Tap water tastes <odd> & \"metallic\"\nName=Ann Lee\n"
				+ "EmailAddress=ann@example.com\nContactNumber=0400 000 000\nOperatingSystem=Android 15\n"
				+ "DeviceModel=" + com.obsarix.mobile.utils.CommonUtils.getDeviceModel() + "\nAppVersion=1.0"));
		// A rating of 1f is written as 1.0, and empty fields still appear, with nothing after the
		// equals sign.
		assertTrue(feedbacks[1].contains("\nRating=1.0\nFeedback=Slow to load\nName=\nEmailAddress=\n"));
	}

	@Test
	public void blankFeedbackIsRefusedAndPostsNothing() {
		// Feedback of only spaces counts as blank, and the other fields are left as they were.
		send(3f, "   ", "Ann Lee", "", "");
		assertEquals("Please enter your feedback.", ShadowToast.getTextOfLatestToast());
		assertEquals("Ann Lee", field(R.id.fragment_feedback_edt_name).getText().toString());
		assertFalse(KEPT.exists());
	}

	@Test
	public void replyAfterLeavingFeedbackIsKeptWithoutAToast() {
		List<Runnable> pending = new ArrayList<Runnable>();
		// Queued AsyncTasks go into pending instead of running, so their results can be delivered
		// after the section has been left.
		ShadowPausedAsyncTask.overrideExecutor(pending::add);
		send(5f, "Sent while leaving", "", "", "");
		clickDrawerRow(mActivity, "Privacy");
		shown(mActivity);
		// Runs the first queued task, taken here to be the post, only after Privacy has replaced
		// Feedback in the container.
		pending.get(0).run();
		idle();
		// With the fragment gone no toast appears, yet the server still kept the feedback.
		assertNull(ShadowToast.getLatestToast());
		assertTrue(KEPT.exists());
	}

	@Test
	public void failedPostShowsItsCodeAndKeepsTheForm() {
		// With the server stopped the post fails, and the toast reports code -1.
		mServer.stop();
		send(2f, "Bill is wrong", "", "", "");
		assertEquals("Failed to post your feedback! Error code: -1", ShadowToast.getTextOfLatestToast());
		assertEquals("Bill is wrong", field(R.id.fragment_feedback_edt_feedback).getText().toString());
	}
}
