/*
 * Requests one runtime permission at a time by attaching a headless helper fragment to the
 * caller's host and delegating to it. Support FragmentActivity and Fragment hosts use
 * PermissionFragment; platform Activity and Fragment hosts use PermissionFragmentForapp. Each
 * overload reuses a helper found under TAG_PERMISSION or adds a new one. The manager holds no
 * state and exists as one lazily created instance.
 */
package com.talsaro.sdkpubliclib.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * @描述: 权限帮助类
 */
public class PermissionManager {


    /**
     * Shared tag under which each overload finds or adds its helper, so repeated requests on one
     * host reuse a single fragment.
     */
    private static final String TAG_PERMISSION = "TAG_PERMISSION";


    private PermissionManager(){}

    /**
     * The JVM creates the instance on first access, through the holder class's static initializer.
     */
    public static PermissionManager getInstance() {
        return SingletonHolder.PERMISSION_MANAGER;
    }

    private static class SingletonHolder {
        private static final PermissionManager PERMISSION_MANAGER = new PermissionManager();
    }


    /**
     * 请求权限,缺失权限弹框的会返回
     *
     * @param permission
     * @param callBack
     */
    public void requestPermissions(FragmentActivity mActivity, String permission, PermissionCallBack callBack) throws Exception {

        // A null host throws a bare checked Exception with no message.
        if(mActivity == null){
            throw new Exception();
        }
        PermissionFragment fragment = (PermissionFragment) mActivity.getSupportFragmentManager().findFragmentByTag(TAG_PERMISSION);
        if (null == fragment) {
            fragment = PermissionFragment.newInstance();
            FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
            // commitAllowingStateLoss lets the add go through even after the host has saved its
            // state. executePendingTransactions runs the add at once, so the fragment is attached
            // before requestMyPermissions is called on it.
            fragmentManager.beginTransaction().add(fragment, TAG_PERMISSION).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();//强制执行fragment添加
        }
        fragment.requestMyPermissions(new String[]{permission}, callBack);
    }

    /**
     * @param mActivity
     * @param permission
     * @param callBack
     * @throws Exception
     */
    public void requestPermissions(Activity mActivity, String permission, PermissionCallBack callBack) throws Exception {

        if(mActivity == null){
            throw new Exception();
        }
        // If another fragment type holds this tag, the cast throws ClassCastException.
        PermissionFragmentForapp fragment = (PermissionFragmentForapp) mActivity.getFragmentManager().findFragmentByTag(TAG_PERMISSION);
        if (null == fragment) {
            fragment = PermissionFragmentForapp.newInstance();
            android.app.FragmentManager fragmentManager = mActivity.getFragmentManager();
            fragmentManager.beginTransaction().add(fragment, TAG_PERMISSION).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();//强制执行fragment添加
        }
        fragment.requestMyPermissions(new String[]{permission}, callBack);
    }


    /**
     * 请求权限,缺失权限弹框的会返回
     *
     * @param permission
     * @param callBack
     */
    public void requestPermissions(Fragment mFragment, String permission, PermissionCallBack callBack) throws Exception {

        if(mFragment == null){
            throw new Exception();
        }
        // The child fragment manager scopes the helper to this fragment, so each host fragment
        // gets its own helper.
        PermissionFragment fragment = (PermissionFragment) mFragment.getChildFragmentManager().findFragmentByTag(TAG_PERMISSION);
        if (null == fragment) {
            fragment = PermissionFragment.newInstance();
            FragmentManager fragmentManager = mFragment.getChildFragmentManager();
            fragmentManager.beginTransaction().add(fragment, TAG_PERMISSION).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        fragment.requestMyPermissions(new String[]{permission}, callBack);
    }

    /**
     * getChildFragmentManager on platform fragments needs API 17, which this annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void requestPermissions(android.app.Fragment mFragment,String permission, PermissionCallBack callBack) throws Exception{

        if(mFragment == null){
            throw new Exception();
        }
        PermissionFragmentForapp fragment = (PermissionFragmentForapp) mFragment.getChildFragmentManager().findFragmentByTag(TAG_PERMISSION);
        if (null == fragment) {
            fragment = PermissionFragmentForapp.newInstance();
            android.app.FragmentManager fragmentManager = mFragment.getChildFragmentManager();
            fragmentManager.beginTransaction().add(fragment, TAG_PERMISSION).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        fragment.requestMyPermissions(new String[]{permission}, callBack);
    }
}
