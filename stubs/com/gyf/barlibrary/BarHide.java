/*
 * Replacement for ImmersionBar's bar-hiding modes (com.gyf.barlibrary.BarHide; the library is not
 * served). Only the mode the app uses: hide both the status and the navigation bar.
 */
package com.gyf.barlibrary;

public enum BarHide {
    FLAG_HIDE_BAR
}
