/*
 * Collects a real name and an ID card number, checks both locally, and submits them with the login
 * token to the anti-addiction certification endpoint. The status extra picks the layout. dialog
 * shows the message panel instead of the form, table with a stored ID shows the saved values
 * read-only with a back button, and any other value shows the empty form. On a certified response
 * the details are stored locally, the real-name callback gets the adult flag and the screen
 * closes. A minor may then start anti-addiction polling. The pass and exit buttons instead end the
 * activities and kill the process.
 */
package com.solbedor.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.ui.res.UIManager;
import com.solbedor.sdk.union.util.AntiAddiction;
import com.solbedor.sdk.union.util.LocalRealnameAuth;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRealnameAuthFragment extends BaseFragment {
    private static Activity mActivity;
    private LinearLayout yd_bind_homeLayout, yd_realname_auth_authMsg;
    private EditText yd_bind_readname_edit, yd_bind_card_edit;
    public TextView yd_bind_card_message;
    public boolean isClose = false;
    private Button yd_realname_auth_pass, yd_realname_auth_exit, yd_realname_auth_submit;
    public TextView yd_realname_auth_msgString;
    private int width, height;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getResources().getIdentifier("iyd_fragment_realname_auth", "layout", activity.getPackageName()), container, false);
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) view.getLayoutParams(); //取控件当前的布局参数
        linearParams.width = width;// 控件的宽强制设成
        linearParams.height = height;// 控件的高强制设成
        view.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
        // A missing status falls back to default, which matches neither branch below and leaves
        // the full form as it is laid out.
        String type = this.getExtra().getString("status", "default");//dialog,table
        yd_realname_auth_authMsg = (LinearLayout) view.findViewById(UIManager.getID(mActivity, "yd_realname_auth_authMsg"));
        yd_bind_homeLayout = (LinearLayout) view.findViewById(UIManager.getID(mActivity, "yd_bind_homeLayout"));

        isClose = false;
        yd_bind_readname_edit = (EditText) view.findViewById(UIManager.getID(mActivity, "yd_bind_readname_edit"));
        // Both fields share one watcher, so typing in either one clears the message.
        yd_bind_readname_edit.addTextChangedListener(textChange);
        yd_bind_card_edit = (EditText) view.findViewById(UIManager.getID(mActivity, "yd_bind_card_edit"));
        yd_bind_card_edit.addTextChangedListener(textChange);
        yd_bind_card_message = (TextView) view.findViewById(UIManager.getID(mActivity, "yd_bind_card_message"));

        yd_realname_auth_submit = (Button) view.findViewById(UIManager.getID(mActivity, "yd_realname_auth_submit"));
        yd_realname_auth_submit.setOnClickListener(submitAuth);
        yd_realname_auth_pass = (Button) view.findViewById(UIManager.getID(mActivity, "yd_realname_auth_pass"));
        // Pass and exit share the handler that ends the app; in table mode, pass is rewired to
        // backCallback instead.
        yd_realname_auth_pass.setOnClickListener(gameExitAuth);
        yd_realname_auth_exit = (Button) view.findViewById(UIManager.getID(mActivity, "yd_realname_auth_exit"));
        yd_realname_auth_exit.setOnClickListener(gameExitAuth);

        if (type.equals("dialog")) {
            yd_realname_auth_authMsg.setVisibility(View.VISIBLE);
            yd_bind_homeLayout.setVisibility(View.GONE);
            yd_realname_auth_exit.setFocusable(true);
            yd_realname_auth_exit.findFocus();
        } else if (type.equals("table")) {
        	// A stored ID switches the screen to read-only: submit is hidden, pass is relabelled
        	// and goes back, and both fields are filled and disabled. A null or empty ID leaves
        	// the form editable.
        	String lastIdcard = LocalRealnameAuth.getInstance().getIdcard(true);
            if(lastIdcard!=null&&!lastIdcard.equals("")){
                yd_realname_auth_submit.setVisibility(View.GONE);
            	yd_realname_auth_pass.setText("返回");
            	yd_realname_auth_pass.setOnClickListener(backCallback);
                yd_bind_readname_edit.setText(LocalRealnameAuth.getInstance().getReadName(true));
                yd_bind_card_edit.setText(lastIdcard);
                yd_bind_readname_edit.setEnabled(false);
                yd_bind_card_edit.setEnabled(false);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        callback = ActivityContainer.getLoginCallback();
    }

    /**
     * Finishes this activity and the SDK init context activity, then kills the app's own process.
     */
    private NoDoubleClickListener gameExitAuth = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            mActivity.finish();
            UnionSDK.getInstance().getInitContext().finish();
            int pid = android.os.Process.myPid();
            if (pid != 0) {
                android.os.Process.killProcess(pid);
            }
        }
    };

    private NoDoubleClickListener submitAuth = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // These are final so the async response handler below can reuse the exact values that
            // were submitted.
            final String realname = yd_bind_readname_edit.getText().toString();
            final String card = yd_bind_card_edit.getText().toString();
            // A failed check sets the message text and nothing is sent. When both fail, the ID
            // message overwrites the name message.
            boolean isName = LocalRealnameAuth.getInstance().isLegalName(realname);
            if(!isName)yd_bind_card_message.setText("真实名字有误");
            boolean isId = LocalRealnameAuth.getInstance().isLegalId(card);
            if(!isId)yd_bind_card_message.setText("身份证有误");
            if(!isName || !isId)return;
            

            Log.i("TALSARO", "submit realname auth");
            // With an empty token nothing is sent and only a debug log is written; the form shows
            // the user no message.
            String token = UnionSDK.getInstance().getLoginToken();
            if(token.equals("")) {
                com.solbedor.sdk.union.common.Log.d("TALSARO","身份证");
            }else{
	            JSONObject jsonb = new JSONObject();
	            try{
	            	jsonb.put("realName", realname);
	            	jsonb.put("idCard", card);
	            }catch (JSONException e) {
	                e.printStackTrace();
	            }
	            // The body is JSON with realName and idCard, and the token goes in a Bearer
	            // Authorization header.
	            PostStringBuilder build = OkHttpUtils.postString()
	                    .url(COMMON_URL.API_ANTI_CERTIFICATION)
	                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
	                    .addHeader("Authorization", "Bearer " + token)
	                    .content(jsonb.toString());
	            // onError shows a network error toast; the form stays unchanged.
	            build.build().execute(new StringCallback() {
	                @Override
	                public void onError(Call call, Exception e, int id) {
	                    e.printStackTrace();
	                    Toast.makeText(UnionSDK.getInstance().getInitContext(), "网络错误", Toast.LENGTH_LONG).show();
	                }
	
	                @Override
	                public void onResponse(String response, int id) {
	                    try {
	                        JSONObject data = new JSONObject(response);
	                        // getInt throws JSONException if ret is missing. The catch only prints
	                        // it, so a malformed response leaves the screen unchanged. Only ret 1
	                        // reads content: authStatus 1 takes the certified path, 3 the
	                        // in-progress path, and any other value the failure text.
	                        if (data.getInt("ret") == 1) {
	                            JSONObject content = data.getJSONObject("content");
	                            int authStatus = content.optInt("authStatus");
	                            if (authStatus == 1) {
	                                // The certified branch stores the details with true, and the
	                                // in-progress branch stores them with false.
	                                LocalRealnameAuth.getInstance().setAuth(mActivity, realname, card, true);//保存实名信息到本地
	                                yd_bind_card_message.setTextColor(Color.WHITE);
	                                yd_bind_card_message.setText("实名成功");
	                                Toast.makeText(UnionSDK.getInstance().getInitContext(), "实名成功", Toast.LENGTH_LONG).show();
	
	                                // optBoolean gives false when adult is absent, so a missing
	                                // field counts as not adult and can start the polling below.
	                                Boolean is_adult = content.optBoolean("adult");
	                                //认证成功后回调实名结果（身份证信息、是否成年）
	                                if(UnionSDK.getInstance().getRealNameCallback() != null){
                                        JSONObject calldata = new JSONObject();
                                        try {
                                            // is_adult is sent as the string 1 or 0, and the
                                            // callback receives code 40.
                                            calldata.put("is_adult", is_adult ? "1" : "0");
                                            calldata.put("auth_realname", realname);
                                            calldata.put("auth_idcard", card);
                                        } catch (JSONException ignored) {
                                        }
	                	        	UnionSDK.getInstance().getRealNameCallback().onFinished(40, calldata);
	                	        }
	                	        
	                	        // Uses the activity field reached through the class, not
	                	        // mActivity; back is pressed first, then finish is called.
	                	        ActivityRealnameAuthFragment.activity.onBackPressed();
	                	        ActivityRealnameAuthFragment.activity.finish();
	                	        
	                	        // Polling starts only for a minor, and only when
	                	        // isSuppAntiAddiction is false; it uses the current login token
	                	        // and the init context.
	                	        if(!is_adult && !UnionSDK.getInstance().isSuppAntiAddiction)
		            			{
	                	        	AntiAddiction.getInstance().polling(UnionSDK.getInstance().getLoginToken(),UnionSDK.getInstance().getInitContext());
	                	        }
	                            } else if (authStatus == 3) {
	                                LocalRealnameAuth.getInstance().setAuth(mActivity, realname, card, false);//保存实名信息到本地
	                                yd_bind_card_message.setText("认证中，请稍后再试");
	                                Toast.makeText(UnionSDK.getInstance().getInitContext(), "认证中，请稍后再试", Toast.LENGTH_LONG).show();
	                            } else {
	                                yd_bind_card_message.setText("认证失败，请检查身份证信息是否有误");
	                                Toast.makeText(UnionSDK.getInstance().getInitContext(), "认证失败，请检查身份证信息是否有误", Toast.LENGTH_LONG).show();
	                            }
	                        } else {
	                            yd_bind_card_message.setText("认证失败，请检查身份证信息是否有误");
	                            Toast.makeText(UnionSDK.getInstance().getInitContext(), "认证失败，请检查身份证信息是否有误", Toast.LENGTH_LONG).show();
	                        }
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                    }
	                }
	            });
            }
        }
    };

	public void setHAndW(int h, int w) {
        height = h;
        width = w;
    }

    // 监听用户输入
    private TextWatcher textChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit clears the message, so an old error does not stay up after the user
            // corrects a field.
            yd_bind_card_message.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("TALSARO", "afterTextChanged");
        }
    };
    
    private NoDoubleClickListener backCallback = new  NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
        	// Going back from table mode leaves the app running, unlike the pass and exit buttons.
        	mActivity.onBackPressed();
        }
    };

    @Override
    public void onDestroy() {
        Log.i("TALSARO", "onDestroy()");
        super.onDestroy();
    }
}
