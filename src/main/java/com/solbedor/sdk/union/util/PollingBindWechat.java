/*
 * Polls the user-info endpoint every 5 seconds after a QR code is shown, to learn when the
 * logged-in account becomes bound to WeChat, and reports the result through a static Handler.
 * polling() captures the login token, resets the countdown and schedules a fixed-rate task on a
 * single-thread scheduler. Each tick calls updateUserInfo, whose async callback sends message 1
 * when the account is bound or 2 on a server error. onDestory cancels the current future but keeps
 * the scheduler, so polling can be started again. Messages are only delivered once setHandler has
 * given a non-null Handler.
 */
package com.solbedor.sdk.union.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.account.UserInfo;
import com.solbedor.sdk.union.account.UserManager;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONObject;

public class PollingBindWechat {

    private static final String TAG = "PollingBindWechat";

    private ScheduledExecutorService singleThreadScheduledPool;
    private ScheduledFuture<?> mscheduledFuture;
    /**
     * Static, so every caller shares it; while it is null, results are dropped and only the cached
     * user info is updated.
     */
    private static Handler mhandler;

    /**
     * Ticks left before timeout, reset to 60 by polling; at 5 s per tick that gives about 300 s.
     */
    private int timelimit;
    /**
     * Read on each tick; this class only ever sets it to true, so a request goes out every 5 s
     * unless code elsewhere clears it.
     */
    public static boolean click = true;//控制接口频次

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation happen once.
     */
    private static class SingleHolder {
        private static PollingBindWechat INSTANCE = new PollingBindWechat();
    }

    public static PollingBindWechat getInstance() {
        return SingleHolder.INSTANCE;
    }

    private PollingBindWechat() {
        singleThreadScheduledPool = Executors.newSingleThreadScheduledExecutor();
    }

    public static void setHandler(Handler handler) {
        mhandler = handler;
    }

    /**
     * 轮询主函数
     */
    public void polling() {
        if (singleThreadScheduledPool != null && !singleThreadScheduledPool.isShutdown()) {
            // Read once per run, so a later token change only takes effect on the next polling
            // call.
            final String token = UnionSDK.getInstance().getLoginToken();
            click = true;
            timelimit = 60;
            // A new run (a refreshed QR code) replaces the one before: its future is cancelled.
            cancelSchedule();
            mscheduledFuture = singleThreadScheduledPool.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // Trace with 60: tick n runs at 5n s; tick 60 sees 1 and leaves 0, which sends
                    // the timeout message at 300 s; tick 61 sees 0 and cancels, but cancel(false)
                    // lets that tick finish its request.
                    if ((timelimit--) <= 0) {
                        onDestory();
                    }

                    if (click) {
                        updateUserInfo(token);
                    }

                    // Fires only on the tick that leaves the counter at exactly 0, so the timeout
                    // message (what 4) goes out once per run.
                    if (timelimit == 0 && mhandler != null) {
                        Message msg = Message.obtain();
                        msg.what = 4;
                        msg.obj = "二维码超时，点击确认键刷新二维码";
                        mhandler.sendMessage(msg);
                    }
                }
            }, 5, 5, TimeUnit.SECONDS);
        }
    }

    /**
     * 查询用户信息是否已绑定微信
     * @param token
     */
    private void updateUserInfo(String token) {
        try {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpUtils
                    .postString()
                    .url(COMMON_URL.API_USERINFO)
                    .mediaType(JSON)
                    .addHeader("Authorization", "Bearer " + token)
                    .content("{}")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.d(TAG, "轮询二维码-接口返回错误");
                        }

                        @Override
                        public void onResponse(String jsonData, int id) {
                            Log.i(TAG, jsonData);
                            try {
                                Message msg = Message.obtain();
                                JSONObject data = new JSONObject(jsonData);
                                // ret 1 is success; "content" holds JSON as a string, so it is
                                // parsed a second time. An unbound user sends nothing and polling
                                // goes on.
                                if (data.getInt("ret") == 1) {
                                    JSONObject content = new JSONObject(data.getString("content"));
                                    JSONObject user = content.getJSONObject("user");
                                    if (user.getBoolean("bindWechat")) {//已绑定
                                        UserInfo userinfo = UserManager.getInstance().getUserInfo();
                                        // The shared user info is marked bound even when no
                                        // Handler is set.
                                        userinfo.setBindWechat(true);
                                        if (mhandler != null) {
                                            msg.obj = user.toString();
                                            msg.what = 1;
                                            mhandler.sendMessage(msg);
                                        }
                                        // The first bound result ends the run.
                                        onDestory();
                                    }
                                } else {
                                    // Any other ret sends what 2 with the server message; polling
                                    // continues.
                                    if (mhandler != null) {
                                        msg.obj = data.getString("message");
                                        msg.what = 2;
                                        mhandler.sendMessage(msg);
                                    }
                                }
                            } catch (Exception e) {
                                // Malformed JSON or missing keys are only logged; later ticks
                                // still poll.
                                e.printStackTrace();
                                Log.d("轮询二维码-接口返回异常", e.getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("轮询二维码-接口返回异常", e.getMessage());
            // A request that cannot be built or sent ends the run.
            onDestory();
        }
    }

    /**
     * 销毁
     */
    public void onDestory() {
        Log.i(TAG, "结束绑定查询轮询");
        cancelSchedule();
    }

    private void cancelSchedule() {
        // cancel(false) lets a running tick finish; the future is kept, so calling this again is
        // harmless.
        if (mscheduledFuture != null)
            mscheduledFuture.cancel(false);
    }

}
