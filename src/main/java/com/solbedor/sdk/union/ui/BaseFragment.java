/*
 * Base for the SDK's fragments. On attach it stores the host in a static field shared by every
 * subclass, and casts the host to the navigation, back-press and float-widget interfaces that
 * subclasses call. The callback and extra bundle are static too, so one set call reaches all
 * fragments. Whichever fragment attached last decides which activity all of them use.
 */
package com.solbedor.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.solbedor.sdk.union.ui.iapi.IBackPress;
import com.solbedor.sdk.union.ui.iapi.IFragmentChange;
import com.solbedor.sdk.union.ui.iapi.IShowFloatWidget;
import com.talsaro.sdkpubliclib.isdk.ICallback;

@SuppressLint("NewApi") public class BaseFragment extends Fragment {

    protected static final String TAG = "TALSARO";
    protected static Activity activity;
    private static Bundle extra;
    protected static ICallback callback;
    protected IFragmentChange fragmentChange;
    protected IBackPress backPress;
    protected IShowFloatWidget floatWidget;
    protected String packageName;

    public BaseFragment() {

    }

    @SuppressLint("NewApi")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each cast fails unless the host implements that interface, and the failure is rethrown
        // as a ClassCastException that names the host.
        try {
            // The static activity is assigned before the casts, so it keeps the new host even when
            // a cast then throws.
            BaseFragment.activity = activity;
            fragmentChange = (IFragmentChange) activity;
            backPress = (IBackPress) activity;
            packageName = activity.getPackageName();
            floatWidget = (IShowFloatWidget) activity;
        } catch (ClassCastException e) {

            throw new ClassCastException(activity.toString() + " must implement IFragmentChange and IBackPress");

        }

    }

    public static void setCallback(ICallback callback) {
        BaseFragment.callback = callback;
    }

    /**
     * @Title: getExtra
     * @Description: getter extra bundle
     * @return : Bundle
     */
    public static Bundle getExtra() {
        return extra;
    }

    /**
     * @Title: setExtra
     * @Description: setter extra bundle
     * @param extra
     * @return : void
     */
    public static void setExtra(Bundle extra) {
        BaseFragment.extra = extra;
    }

}
