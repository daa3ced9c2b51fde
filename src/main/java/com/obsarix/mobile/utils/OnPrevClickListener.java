package com.obsarix.mobile.utils;

/**
 * Callback for Prev button on CustomizedKeyboardView
 */
public interface OnPrevClickListener {
    /**
     * The keyboard does not move focus itself; the implementer must.
     */
    void onPrevClick();
}
