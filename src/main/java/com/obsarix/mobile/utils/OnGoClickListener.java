/*
 * Callback that the keyboard view fires when its Go key is pressed.
 */
package com.obsarix.mobile.utils;

public interface OnGoClickListener {
    void onGoClicked();
}
