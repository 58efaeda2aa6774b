package com.solbedor.sdk.union.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solbedor.sdk.union.SDKManager;
import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.adapter.UserInfoItemAdapter;
import com.solbedor.sdk.union.common.DeviceInfo;
import com.solbedor.sdk.union.common.Log;
import com.solbedor.sdk.union.common.SdkInfo;
import com.solbedor.sdk.union.database.PersonService;
import com.solbedor.sdk.union.ui.res.UIManager;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.talsaro.sdkpubliclib.utils.Cryptography;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 手机登录 (ActivityContainer fragment 16). The TV screen under the phone's name: the same layout
 * and logins (account and password, registration, phone and code, WeChat QR) and the same
 * loginHandler, setHAndW, hasShowHome and showHome. It adds the guest tile and the accounts logged
 * in before, which only a phone shows, and wxLogin, for the code the WeChat app returns (container
 * type 82).
 */
public class ActivityLoginFragment extends ActivityTVLoginFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(UIManager.getID(view.getContext(), "yd_login_visitor")).setVisibility(View.VISIBLE);
        // 登录过的账号: a row's name goes into the account field; its delete button refreshes the list.
        final EditText account = (EditText) view.findViewById(UIManager.getID(view.getContext(), "yd_login_account"));
        ListView history = (ListView) view.findViewById(UIManager.getID(view.getContext(), "yd_login_unfold_list"));
        List<Map<String, Object>> users = new PersonService(getActivity()).checkUserInfo("user", null, null);
        history.setAdapter(new UserInfoItemAdapter(getActivity(), users));
        history.setVisibility(users.isEmpty() ? View.GONE : View.VISIBLE);
        history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                account.setText(((TextView) row.findViewById(UIManager.getID(row.getContext(), "yd_login_unfold_user_name"))).getText());
            }
        });
        return view;
    }

    /**
     * Exchanges the WeChat app's code with the server and completes the login as WeChat ("1") on
     * the init activity. It needs no view: it is called on a static, possibly stale instance whose
     * activity finishes right after.
     */
    public void wxLogin(final String code) {
        final Activity initContext = UnionSDK.getInstance().getInitContext();
        JSONObject jsonb = new JSONObject();
        try {
            Long time = System.currentTimeMillis();
            String appId = SdkInfo.getInstance().getAppKey();
            String channel = SDKManager.getInstance().getChannelId();
            String deviceId = DeviceInfo.getInstance(initContext).getIMEI();
            String sdkVersion = SDKManager.getInstance().getSdkVersion();
            int platform = SDKManager.getInstance().isRunInTV() ? 1 : 2;
            String sdksecrect = "YOUR_SDK_SECRET";
            jsonb.put("code", code);
            jsonb.put("appId", appId);
            jsonb.put("channelId", channel);
            jsonb.put("device", SDKManager.getInstance().getDevices());
            jsonb.put("time", time);
            jsonb.put("platform", platform);
            jsonb.put("deviceId", deviceId);
            jsonb.put("sdkVersion", sdkVersion);
            String sign = Cryptography.md5(code + appId + channel + time + sdksecrect);
            jsonb.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PostStringBuilder build = OkHttpUtils
                .postString()
                .url(COMMON_URL.API_LOGIN_WECHAT)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(jsonb.toString());
        build.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                Toast.makeText(initContext, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String jsonData, int id) {
                try {
                    Log.d("API_LOGIN_WECHAT", jsonData);
                    JSONObject data = new JSONObject(jsonData);
                    if (data.getInt("ret") == 1) {
                        loginHandler(data.getString("content"), "1", initContext);
                        // The login screen this code came back to, if it is still open.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        Toast.makeText(initContext, data.optString("message", "微信登录失败"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
