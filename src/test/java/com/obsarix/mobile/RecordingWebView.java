/*
 * Records each loadUrl call on a WebView in a per-view list, which tests read back through loaded.
 */
package com.obsarix.mobile;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every URL and script a WebView is given to load; Robolectric's own shadow keeps the last.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

	/**
	 * One list per shadowed WebView, kept in load order and never cleared.
	 */
	private final List<String> mLoaded = new ArrayList<String>();

	@Implementation
	@Override
	protected void loadUrl(String url) {
		// Recorded before the call goes through, so the base shadow still tracks the last URL as
		// usual.
		mLoaded.add(url);
		super.loadUrl(url);
	}

	static List<String> loaded(WebView view) {
		// The cast throws ClassCastException when this class is not the WebView shadow in use.
		return ((RecordingWebView) Shadow.extract(view)).mLoaded;
	}
}
