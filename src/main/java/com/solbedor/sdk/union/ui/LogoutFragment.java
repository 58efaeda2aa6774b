/*
 * Confirms logout on a screen with two buttons. Continue clears the logout flag in
 * ActivityContainer and closes the host. Logout turns off auto-login, closes the float widget,
 * clears the login token, sets the logout flag, stops the anti-addiction polling and closes the
 * host.
 */
package com.solbedor.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.ui.res.UIManager;
import com.solbedor.sdk.union.util.AntiAddiction;

public class LogoutFragment extends BaseFragment {
	
	
	private static Activity mActivity;
	
	/** 取消注销*/
	private Button btnContinuGame;
	
	/** 确认注销 */
	private Button btnLogout;

	public LogoutFragment() {
		
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        // The host is also kept in this class's own static mActivity, which the view id lookups
        // below use.
        mActivity = activity;
	}


	@SuppressLint("NewApi") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        int resId = getResources().getIdentifier("iyd_fragment_logout", "layout",  activity.getPackageName());
		View view = inflater.inflate(resId, container, false);
		btnContinuGame = (Button) view.findViewById(UIManager.getID(mActivity, "yd_jh_logout_btn_continue"));
		btnLogout = (Button) view.findViewById(UIManager.getID(mActivity, "yd_jh_logout_btn_switch"));
		btnContinuGame.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				ActivityContainer.setIsLogout(false);
				activity.finish();
			}
		});
		
		btnLogout.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				UnionSDK.getInstance().setAutoLogin(false);
				UnionSDK.getInstance().onCloseFloatWidget();
				UnionSDK.getInstance().setLoginToken("", null); // an empty token ends the login and its heartbeat
				ActivityContainer.setIsLogout(true);
                // 取消轮询请求
                if (AntiAddiction.getInstance().handler != null && AntiAddiction.getInstance().runnable != null) {
                    AntiAddiction.getInstance().handler.removeCallbacks(AntiAddiction.getInstance().runnable);
                    AntiAddiction.getInstance().handler = null;
                }
				activity.finish();
			}
		});
		
		return view;
	}
	
	
}
