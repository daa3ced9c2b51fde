/*
 * Holds the current run mode as mutable static state, production by default.
 */
package com.obsarix.mobile.config;

public class Config {

	public static final int MODE_TESTING = 0;
	public static final int MODE_PRODUCTION = 1;

	public static int CurrentMode = MODE_PRODUCTION;

}
