/*
 * Shows a maintenance notice screen built from a server response. invokeAction is the entry point.
 * It stores the callback and force flag in static fields, checks the response, and either starts
 * this activity with title, notice and force extras or reports 0 to the callback. onCreate fills
 * the title and notice from the extras and wires the button. The static show flag tracks whether
 * the notice is on screen, so a back press reports to the callback only while it is shown.
 */
package com.solbedor.sdk.union.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbedor.sdk.union.common.SdkInfo;
import com.solbedor.sdk.union.ui.res.UIManager;
import com.talsaro.sdkpubliclib.isdk.ICallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMaintainActivity extends Activity {
    private static ICallback lcallback;
    private TextView btn1;
    private TextView content_str;
    private TextView title;
    LinearLayout title_layout;
    private static Activity mActivity;
    /**
     * force and show are static and shared with invokeAction and onBackPressed. invokeAction
     * writes force; onCreate sets show to true, and it is cleared when a non-forced notice closes.
     */
    private static Boolean force = false;
    public static String TAG = "YD_LoginMaintainActivity";
    private static Boolean show = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getResources().getIdentifier("iyd_login_maintain", "layout", getPackageName()));
        // Below API 26 the orientation is requested from SdkInfo.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // ***************************************
            // 设置横竖屏
            // ***************************************
            setRequestedOrientation(SdkInfo.getInstance().getOrientation());
        }

        content_str = (TextView) findViewById(UIManager.getID(this, "login_maintain_contentstr"));
        btn1 = (TextView) findViewById(UIManager.getID(this, "yd_login_maintain_b1"));
        title_layout = (LinearLayout) findViewById(UIManager.getID(this, "login_maintain_box_title"));
        title = (TextView) findViewById(UIManager.getID(this, "yd_login_maintain_t1"));
        mActivity = this;
        show = true;
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // This local force hides the static field. The button follows the intent extra, which
            // is false when absent, while onBackPressed reads the static value set by
            // invokeAction.
            Boolean force = extras.getBoolean("force");
            String titleText = extras.getString("title");
            // A missing or empty title hides the title view rather than showing blank text.
            if (titleText == null || titleText.equals("")) {
                title.setVisibility(View.GONE);
            } else {
                title.setText(titleText);
            }

            String content = extras.getString("notice");
            content_str.setText(content);
            // 登录无法维护 或者包内维护
            if (force) {
                btn1.setText("我知道了");
                btn1.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        show = false;
                        mActivity.finish();
                    }
                });
            } else {
                btn1.setText("我知道了");
                btn1.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        lcallback.onFinished(0, null);
                        show = false;
                        mActivity.finish();
                    }
                });
            }
        }
    }

    /**
     * data must be non-null. The callback gets 0 when ret is not 1 or loginSwitch is missing, and
     * on a JSONException, such as a missing ret or content. Otherwise the notice activity starts.
     */
    public static void invokeAction(Activity context, Boolean bforce, JSONObject data, final ICallback callback) {
        lcallback = callback;
        force = bforce;

        try {
            int ret = data.getInt("ret");
            if (ret != 1) {
                lcallback.onFinished(0, null);
                return;
            }
            JSONObject content = data.getJSONObject("content");
            // Only the presence of loginSwitch is checked, not its value. For example, content
            // {"loginSwitch":0,"title":"T"} still starts the screen.
            if (!content.has("loginSwitch")) {
                lcallback.onFinished(0, null);
                return;

            }
            String title = "";
            String notice = "";
            // optString falls back to an empty string, so a missing title reaches onCreate as ""
            // and hides the title view.
            title = content.optString("title", "");
            notice = content.optString("notice", "");
            // 登录无法维护 或者包内维护
            if (true) {

                Intent intent = new Intent();
                intent.setClass(context, LoginMaintainActivity.class);
                Bundle extras = new Bundle();
                extras.putBoolean("force", bforce);
                extras.putString("title", title);
                extras.putString("notice", notice);
                intent.putExtras(extras);
                // The callback is not called here; it runs later from the button or from a back
                // press, and only when force is false.
                context.startActivity(intent);
                return;

            }

        } catch (JSONException e) {
            lcallback.onFinished(0, null);
        }
        return;

    }

    @Override
    public void onBackPressed() {
        // While the notice shows with force set, back is swallowed and the screen stays. Without
        // force, the callback gets 0 and show is cleared before the default back handling closes
        // the screen.
        if (show) {
            if (force) {
                return;
            } else {
                lcallback.onFinished(0, null);
                show = false;
            }
        }
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);

    }

}
