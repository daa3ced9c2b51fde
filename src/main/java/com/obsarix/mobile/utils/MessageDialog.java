/*
 * The title and message travel in the fragment arguments, so the dialog is rebuilt with the same
 * text after the activity is recreated.
 */
package com.obsarix.mobile.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A title, a message and an OK button.
 */
public class MessageDialog extends DialogFragment {

	public static MessageDialog newInstance(String title, String message) {
		MessageDialog dialog = new MessageDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("title"))
				.setMessage(getArguments().getString("message"))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
