/*
 * Wraps the Apache HTTP client's SSLSocketFactory and adds nothing but a choice of trust store;
 * the context is accepted and not used.
 */
package com.obsarix.mobile.utils;

import android.content.Context;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

/**
 * The socket factory FeedbackFragment registers for https. It trusts the certificates of the
 * given store, and those the platform trusts when the store is empty.
 */
public class SwSSLSocketFactory extends SSLSocketFactory {

	public SwSSLSocketFactory(KeyStore truststore, Context context)
			throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		// size() throws KeyStoreException when the store was never loaded, so the caller must load
		// it first.
		super(truststore.size() == 0 ? null : truststore);
	}
}
