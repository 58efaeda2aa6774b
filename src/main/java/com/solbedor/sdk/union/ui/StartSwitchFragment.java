package com.solbedor.sdk.union.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.ui.res.UIManager;

/**
 * 切换账号确认 (container type 41). Confirm ends the current login as LogoutFragment does and
 * closes the screen, whose host then answers the switch callback with 1; cancel only closes it.
 */
public class StartSwitchFragment extends BaseFragment {

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(UIManager.getLayout(activity, "iyd_fragment_start_switch"), container, false);
        Button btnConfirm = (Button) view.findViewById(UIManager.getID(activity, "yd_start_switch_btn_confirm"));
        Button btnCancel = (Button) view.findViewById(UIManager.getID(activity, "yd_start_switch_btn_cancel"));

        btnConfirm.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ActivityContainer.setIsStartSwitch(true);
                UnionSDK.getInstance().setAutoLogin(false);
                // An empty token ends the login: heartbeat, anti-addiction polling and the float widget stop.
                UnionSDK.getInstance().setLoginToken("", null);
                activity.finish();
            }
        });

        btnCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                activity.finish();
            }
        });

        btnCancel.requestFocus();
        return view;
    }
}
