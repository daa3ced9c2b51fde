package com.obsarix.mobile.utils;

/**
 * Callback for Next button on CustomizedKeyboardView
 */
public interface OnNextClickListener {
    /**
     * The keyboard does not move focus itself; the implementer must.
     */
    void onNextClick();
}
