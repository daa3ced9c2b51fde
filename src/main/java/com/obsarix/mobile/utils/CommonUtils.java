/*
 * Static helpers with no shared state. The trackers forward a hit type and its strings to
 * Analytics and ignore their context. The rest wrap platform calls: browser and dialler intents,
 * connectivity, device and app details, and two input checks, a mod 10 check digit and an email
 * pattern.
 */
package com.obsarix.mobile.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.widget.EditText;

import com.obsarix.stubs.Analytics;

/**
 * Helpers shared by the sections: analytics hits, links, dialling, input and device details.
 */
public class CommonUtils {

	public static void sendEventTracker(Context context, String category, String action, String label) {
		// The context is unused; each tracker sends its hit type first, then its values in the
		// given order.
		Analytics.send("event", category, action, label);
	}

	public static void sendScreenTracker(Context context, String screenName) {
		Analytics.send("screen", screenName);
	}

	public static void sendExceptionTracker(Context context, String description) {
		Analytics.send("exception", description);
	}

	public static void sendTimingTracker(Context context, String category, String variable, String label) {
		Analytics.send("timing", category, variable, label);
	}

	/**
	 * Replaces each URLSpan with one that draws no underline; the spans stay URLSpans.
	 */
	public static Spannable removeUnderlines(Spannable spannable) {
		// The spans are listed before any is removed, so the spans added in the loop are not
		// visited again.
		for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
			int start = spannable.getSpanStart(span);
			int end = spannable.getSpanEnd(span);
			spannable.removeSpan(span);
			// Keeps the same range and URL, so a tap still opens the link. The subclass only turns
			// the underline off after the default drawing.
			spannable.setSpan(new URLSpan(span.getURL()) {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
				}
			}, start, end, 0);
		}
		return spannable;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the call gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	public static void intentBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void intentDial(Context context, String number) {
		// ACTION_DIAL only fills the dialler with the number; the user still places the call.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	/**
	 * Keeps the system keyboard away from a field that the app's own keypad fills.
	 */
	public static void disableSoftInputFromAppearing(EditText editText) {
		// setShowSoftInputOnFocus exists from API level 21.
		editText.setShowSoftInputOnFocus(false);
	}

	/**
	 * The last digit checks the digits before it (Luhn, mod 10): from the right, every second
	 * digit is doubled, less 9 when over 9, and the sum of all must end in 0.
	 */
	public static boolean checkDigitValid(String number) {
		// Example: 12345678903 read from the right gives 3, 0, 9, 7 (8 doubled is 16, less 9), 7,
		// 3 (6 doubled is 12, less 9), 5, 8, 3, 4, 1. The sum is 50, so the number is valid;
		// 12345678904 sums to 51 and fails.
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(number.length() - 1 - i);
			// Any non-digit fails at once. An empty string has sum 0 and passes.
			if (c < '0' || c > '9') {
				return false;
			}
			int digit = c - '0';
			if (i % 2 == 1) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}

	public static boolean isValidEmail(String email) {
		// Null and empty fail before the pattern is tried.
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static String getOperatingSystem() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public static String getDeviceModel() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Gives an empty version when the package manager does not know this package.
			return "";
		}
	}
}
