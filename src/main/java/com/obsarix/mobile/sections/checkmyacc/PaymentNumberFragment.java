/*
 * Lets the user type a payment number on an in-app keypad and look up its account. onCreateView
 * wires the keypad to the text field and registers this fragment as the Go listener, so
 * onGoClicked runs when Go is pressed. onGoClicked validates the number before starting
 * GetAccountInfoTask, and the host activity calls handleBackPressed so that back first hides the
 * keypad.
 */
package com.obsarix.mobile.sections.checkmyacc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obsarix.mobile.R;
import com.obsarix.mobile.utils.AppRetireChecker;
import com.obsarix.mobile.utils.CommonUtils;
import com.obsarix.mobile.utils.Constants;
import com.obsarix.mobile.utils.CustomizedKeyboardView;
import com.obsarix.mobile.utils.GetAccountInfoTask;
import com.obsarix.mobile.utils.MessageDialog;
import com.obsarix.mobile.utils.OnGoClickListener;

public class PaymentNumberFragment extends Fragment implements OnGoClickListener {

	public static final String TAG = PaymentNumberFragment.class.getSimpleName();

	private CustomizedKeyboardView mKeyboardView;
	private EditText mEditText;
	
	public static PaymentNumberFragment newInstance() {
		return new PaymentNumberFragment();
	}

	public PaymentNumberFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_nested_payment_number, container, false);
		
		mEditText = (EditText) rootView.findViewById(R.id.fragment_nested_pn_edittext);
		// The system soft keyboard is suppressed so that only the custom keypad edits this field.
		CommonUtils.disableSoftInputFromAppearing(mEditText);
		
		// setup customized keyboard view
		mKeyboardView = (CustomizedKeyboardView) rootView.findViewById(R.id.keyboardview);
		mKeyboardView.setEditText(mEditText);
		mKeyboardView.hideNavigationBar();
		mKeyboardView.setOnGoClickListener(this);
		
		return rootView;
	}

	/**
	 * Returns true when back was used up by hiding a visible keypad, and false when the host
	 * should handle back itself.
	 */
	public boolean handleBackPressed() {
		boolean result = false; 
		
		// make keyboard invisible
		if (mKeyboardView != null && mKeyboardView.getVisibility() == View.VISIBLE) {
			mKeyboardView.setVisibility(View.GONE);
			result = true; 
		}
		return result;
	}

	@Override
	public void onGoClicked() {	
		String paymentNumber = mEditText.getText().toString().trim();
		// The retirement check runs on every Go press, before the number is validated.
		AppRetireChecker checker = new AppRetireChecker();
		checker.checkRetirement(getActivity());
		
		if (TextUtils.isEmpty(paymentNumber)) {
			MessageDialog error = MessageDialog.newInstance(getString(R.string.error_title_payment_number_short),
					getString(R.string.error_message_payment_number_short));
			error.show(getActivity().getSupportFragmentManager(), "error_payment_number_short");
		} else {
			// A non-empty number must have exactly Constants.PAYMENT_NUMBER_SIZE characters and
			// pass the check-digit test; anything else gets the invalid-number dialog instead of
			// the lookup.
			if (paymentNumber.length() == Constants.PAYMENT_NUMBER_SIZE && CommonUtils.checkDigitValid(paymentNumber)) {
				new GetAccountInfoTask(getActivity()).execute(paymentNumber);
			} else {
				MessageDialog error = MessageDialog.newInstance(getString(R.string.error_title_invalid_payment_number),
						getString(R.string.error_message_invalid_payment_number));
				error.show(getActivity().getSupportFragmentManager(), "error_invalid_payment_number");
			}
		}
	}
}
