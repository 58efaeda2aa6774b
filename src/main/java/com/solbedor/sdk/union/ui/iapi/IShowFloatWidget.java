/*
 * A single callback that takes no arguments and returns nothing.
 */
package com.solbedor.sdk.union.ui.iapi;

public interface IShowFloatWidget {

    void onShowFloatWidget();
}
