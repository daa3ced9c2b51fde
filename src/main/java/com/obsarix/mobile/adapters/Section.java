/*
 * Pairs an icon resource id with a text resource id.
 */
package com.obsarix.mobile.adapters;

public class Section {
	public int iconResId;
	public int textResId;

	public Section(int iconResId, int textResId) {
		this.iconResId = iconResId;
		this.textResId = textResId;
	}

}
