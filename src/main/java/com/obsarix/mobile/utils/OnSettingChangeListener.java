/*
 * No-argument callback, so implementers receive no details about what changed.
 */
package com.obsarix.mobile.utils;

public interface OnSettingChangeListener {
    void onSettingChanged();
}
