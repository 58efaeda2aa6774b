/*
 * Shows the prompt that asks the user to bind a phone. It inflates the layout, finds both buttons
 * by resource name in the host package, and sends both clicks through one NoDoubleClickListener.
 * Back closes the host, shows the bulletin and calls saveBindPhone(1). Confirm shows the bulletin.
 * In debug it then lets the tester choose between the web binding page and BindPhoneActivity;
 * otherwise it closes the host and opens the web page only when the SDK type is 0.
 */
package com.solbedor.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solbedor.sdk.union.account.UserManager;
import com.solbedor.sdk.union.common.SdkInfo;
import com.solbedor.sdk.union.ui.floatbutton.BindPhoneActivity;
import com.solbedor.sdk.union.ui.webview.WebViewActivityManager;
import com.talsaro.sdkpubliclib.isdk.ICallback;

import org.json.JSONObject;

/**
 * 绑定手机提示
 *
 */
public class BindPhoneFragment extends BaseFragment {

    Button btn_ok;
    Button btn_back;

	
	public BindPhoneFragment() {
		
	}

	@SuppressLint("NewApi") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getIdentifier returns 0 for a name it cannot find, so the layout and both ids must exist
		// in the host's package.
		View view = inflater.inflate(getResources().getIdentifier("yd_fragment_bind_phone", "layout", activity.getPackageName()), container, false);
		btn_ok = (Button) view.findViewById(getResources().getIdentifier("yd_bind_phone_btn_ok", "id", activity.getPackageName()));
		btn_back = (Button) view.findViewById(getResources().getIdentifier("yd_bind_phone_btn_back", "id", activity.getPackageName()));
		
		btn_ok.setOnClickListener(noDoubleClickListener);
		btn_back.setOnClickListener(noDoubleClickListener);
		
		return view;
	}
	
	
	/**
	 * This initializer runs at construction, before onCreateView, but it reads btn_back and btn_ok
	 * only inside the click, and by then both are set.
	 */
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {

		@Override
		public void onNoDoubleClick(View v) {
			int id = v.getId();
            // The buttons are told apart by comparing view ids, so the two buttons need distinct
            // ids.
            if (id == btn_back.getId()) {
                activity.finish();
                BulletinFragment.showBulletin(activity);
                saveBindPhone(1);
                return;
            }
            if (id == btn_ok.getId()) {
                BulletinFragment.showBulletin(activity);
                if (SdkInfo.getDebug()) {
                    String []choices = new String []{"Web版", "Activity版"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setItems(choices, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 starts the web page with request code 66 and the current user
                            // name, and its callback ignores the result; any other item starts
                            // BindPhoneActivity.
                            if (which == 0) {
                                Bundle b = new Bundle();
                                b.putString("user_name", UserManager.getInstance().getUserInfo().getUserName());
                                WebViewActivityManager.getInstance().startWebViewActivity(activity, 66, b, new ICallback() {

                                    @Override
                                    public void onFinished(int resultCode, JSONObject data) {

                                    }
                                });
                            } else {
                                activity.startActivity(new Intent(activity, BindPhoneActivity.class));
                            }
                            // The host is finished only after a choice, so the chooser stays
                            // attached to a live activity while it is shown.
                            dialog.dismiss();
                            activity.finish();
                        }
                    });
                    builder.show();
                } else {
                    // Outside debug the host finishes first; for SDK types other than 0, confirm
                    // opens nothing beyond the bulletin.
                    activity.finish();
                    if (SdkInfo.getSDKType() == 0) {
                        Bundle b = new Bundle();

                        // This needs UserManager to hold user info, since getUserName is called
                        // straight on the result of getUserInfo.
                        b.putString("user_name", UserManager.getInstance().getUserInfo().getUserName());
                        WebViewActivityManager.getInstance().startWebViewActivity(activity, 66, b, new ICallback() {

                            @Override
                            public void onFinished(int resultCode, JSONObject data) {

                            }
                        });
                    }
                }
            }
		}
	};

    public static int readBindPhone() {



        return 1;
    }

    public static void saveBindPhone(int isShow) {

    }



}
