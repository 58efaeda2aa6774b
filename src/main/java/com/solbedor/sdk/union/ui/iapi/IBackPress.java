/*
 * A single back-key callback that takes and returns nothing.
 */
package com.solbedor.sdk.union.ui.iapi;

public interface IBackPress {

    void onBackPress();
}
