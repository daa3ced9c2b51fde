/*
 * Decides whether the app should stop running by comparing a fixed retire moment, built field by
 * field in the constructor, with the time the checker was created. When that time is past the
 * retire moment, checkRetirement opens AppRetireActivity and finishes the calling activity;
 * otherwise it does nothing.
 */
package com.obsarix.mobile.utils;

import android.app.Activity;
import android.content.Intent;

import com.obsarix.mobile.AppRetireActivity;

import java.util.Calendar;

public class AppRetireChecker {
    private Calendar retireTime = Calendar.getInstance();
    private Calendar currentTime;

    public AppRetireChecker() {
        retireTime.set(Calendar.YEAR, 2019);
        retireTime.set(Calendar.MONTH, Calendar.MARCH);
        retireTime.set(Calendar.DAY_OF_MONTH, 31);
        retireTime.set(Calendar.HOUR_OF_DAY, 0);
        retireTime.set(Calendar.MINUTE, 0);
        retireTime.set(Calendar.SECOND, 0);

        // Captured once here, so needToRetire compares against construction time, not the time
        // checkRetirement is called.
        currentTime = Calendar.getInstance();
    }


    /**
     * @return true if the current time is after the retire time (expired)
     *         false otherwise (not expired)
     */
    private boolean needToRetire() {
        return currentTime.after(retireTime);
    }

    public void checkRetirement(Activity whichActivity) {
        if (needToRetire()) {

            Intent gotoAppRetire = new Intent(whichActivity, AppRetireActivity.class);
            gotoAppRetire.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            whichActivity.startActivity(gotoAppRetire);
            // Finishing the caller after the start keeps the user from backing into the retired
            // screen.
            whichActivity.finish();
        }

    }
}
