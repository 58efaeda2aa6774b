/*
 * One callback that carries a target fragment number and a Bundle of extras.
 */
package com.solbedor.sdk.union.ui.iapi;

import android.os.Bundle;

public interface IFragmentChange {

    void onFragmentChange(int toFragment, Bundle extra);
}
