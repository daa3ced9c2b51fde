/*
 * Static getters and setters for four boolean flags kept in one private SharedPreferences file.
 * Each getter returns true when its key has never been written, so every flag starts enabled. Each
 * setter writes a single key and commits synchronously, which means the new value is on disk when
 * the call returns.
 */
package com.obsarix.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Utility class that save/retrieve data in the shared preferences
 */

public class PrefUtils {
    /**
     * File name distinct from Constants.PREF_SETTINGS, so these flags live apart from that store.
     */
    private static final String PREF_NAME = "sw_pref";

    private static final String PREF_KEY_CHECK_MY_ACC = "pref_key_check_my_acc";
    private static final String PREF_KEY_PAY_MY_BILL = "pref_key_pay_my_bill";
    private static final String PREF_KEY_FIND_ANSWERS = "pref_key_find_answers";
    private static final String PREF_KEY_VISIT_TAP = "pref_key_visit_tap";

    /**
     * Fetched fresh on each call; the PrefUtils class itself keeps no state.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    public static boolean isCheckMyAccEnabled(Context context) {
        // The default of true applies only while the key is absent; after
        // setCheckMyAccEnabled(false) it reads false.
        return getSharedPreferences(context).getBoolean(PREF_KEY_CHECK_MY_ACC, true);
    }

    public static void setCheckMyAccEnabled(Context context, boolean isChecked) {
        // commit blocks the calling thread until the write finishes, unlike apply, and its success
        // result is discarded here.
        getEditor(context).putBoolean(PREF_KEY_CHECK_MY_ACC, isChecked).commit();
    }

    public static boolean isPayMyBillEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(PREF_KEY_PAY_MY_BILL, true);
    }

    public static void setPayMyBillEnabled(Context context, boolean isChecked) {
        getEditor(context).putBoolean(PREF_KEY_PAY_MY_BILL, isChecked).commit();
    }

    public static boolean isFindAnswersEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(PREF_KEY_FIND_ANSWERS, true);
    }

    public static void setFindAnswersEnabled(Context context, boolean isChecked) {
        getEditor(context).putBoolean(PREF_KEY_FIND_ANSWERS, isChecked).commit();
    }

    public static boolean isVisitTapEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(PREF_KEY_VISIT_TAP, true);
    }

    public static void setVisitTapEnabled(Context context, boolean isChecked) {
        getEditor(context).putBoolean(PREF_KEY_VISIT_TAP, isChecked).commit();
    }
}
