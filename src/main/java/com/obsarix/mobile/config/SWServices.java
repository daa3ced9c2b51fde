/*
 * Each getter checks the mode at the moment it is called and returns a list read by index, so a
 * change to Config.CurrentMode takes effect on the next call. The tests set the mode before
 * starting their server.
 */
package com.obsarix.mobile.config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Addresses of the services the app talks to, chosen by Config.CurrentMode. MODE_TESTING points
 * the data feed and the account service at the stub server on this machine (see stubs/).
 */
public class SWServices {

	/**
	 * Host and port that both testing endpoints are built on.
	 */
	static final String TESTING_HOST = "http://localhost:8089";

	/**
	 * 0: the payment page, 1: the result page, 2: the part of the URL that the approved result
	 * page carries.
	 */
	public static ArrayList<String> getPayMyBillServiceConfig() {
		// Both modes share the same third entry, so the check for an approved result does not
		// depend on the mode.
		if (Config.CurrentMode == Config.MODE_TESTING) {
			return list("https://bpoint-uat.premier.com.au/merchant/Default.aspx",
					"https://bpoint-uat.premier.com.au/merchant/Result.aspx", "Result.aspx");
		}
		return list("https://www.bpoint.com.au/merchant/Default.aspx",
				"https://www.bpoint.com.au/merchant/Result.aspx", "Result.aspx");
	}

	/**
	 * 0: the endpoint, 1: the username, 2: the password for its Basic authentication. The
	 * production password is issued by the utility and is not kept in the source.
	 */
	public static ArrayList<String> getDataFeedServiceConfig() {
		if (Config.CurrentMode == Config.MODE_TESTING) {
			return list(TESTING_HOST + "/datafeed", "mobileapp", "stub-password");
		}
		return list("https://esb.utility.example/datafeed", "mobileapp", "");
	}

	/**
	 * 0: the account service, which answers the balance in cents of a payment number.
	 */
	public static ArrayList<String> getAccountServiceConfig() {
		if (Config.CurrentMode == Config.MODE_TESTING) {
			return list(TESTING_HOST + "/account");
		}
		return list("https://esb.utility.example/account");
	}

	/**
	 * Returns a new mutable list on each call, so a caller that changes its list does not affect
	 * later calls.
	 */
	private static ArrayList<String> list(String... values) {
		return new ArrayList<String>(Arrays.asList(values));
	}
}
