/*
 * Holds one property row as four strings with plain getters and setters. Nothing here checks or
 * derives a value, so whoever sets the display name must keep its rule. The id is the row's _id
 * read as text.
 */
package com.obsarix.mobile.db;

/**
 * A saved property: its payment number, the name the user gave it, and the name the list shows
 * (the payment number when there is no name).
 */
public class SwProperty {

	private String mId;
	private String mPaymentNumber;
	private String mPropertyName;
	private String mDisplayName;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getPaymentNumber() {
		return mPaymentNumber;
	}

	public void setPaymentNumber(String paymentNumber) {
		mPaymentNumber = paymentNumber;
	}

	public String getPropertyName() {
		return mPropertyName;
	}

	public void setPropertyName(String propertyName) {
		mPropertyName = propertyName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}
}
