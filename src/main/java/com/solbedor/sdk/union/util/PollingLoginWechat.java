/*
 * Polls the QR-login endpoint with a scan code to learn whether the user has scanned and
 * confirmed, and passes each outcome to ActivityTVLoginFragment's static handler. pollingLogin
 * replaces any earlier run and schedules a 5 s fixed-rate tick. A tick sends a request only while
 * click is true and clears it first; in this class only pollingLogin sets it back to true. ret 1
 * sends the login content and ends polling, ret 1005 asks the fragment to continue, and any other
 * ret sends a failure and ends polling.
 */
package com.solbedor.sdk.union.util;

import android.os.Message;
import android.util.Log;

import com.solbedor.sdk.union.ui.ActivityTVLoginFragment;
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

public class PollingLoginWechat {

    private String TAG = "二维码轮询";

    private ScheduledExecutorService singleThreadScheduledPool;//轮询线程池
    private ScheduledFuture<?> mscheduledFuture;

    /**
     * Ticks left before timeout, reset to 60 per run: the timeout message goes out at about 300 s
     * and the run is cancelled a tick later.
     */
    private int timelimit;
    /**
     * Gate for requests: cleared before each request so no second request starts from a later
     * tick.
     */
    public static boolean click = true;//控制接口频次

    private static PollingLoginWechat ourInstance = new PollingLoginWechat();

    public static PollingLoginWechat getInstance() {
        return ourInstance;
    }

    private PollingLoginWechat() {
        singleThreadScheduledPool = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * 轮询主函数
     * @param code
     */
    public void pollingLogin(final String code) {
        if (singleThreadScheduledPool == null) {
            Log.d(TAG, "singleThreadScheduledPool == null");
        } else if (singleThreadScheduledPool.isShutdown()) {
            Log.d(TAG, "singleThreadScheduledPool.isShutdown()");
        } else {
            if (mscheduledFuture != null) {
                Log.d(TAG, "mscheduledFuture.cancel(false) " + code);
                // cancel(false): a tick of the old run that is already executing still completes.
                mscheduledFuture.cancel(false);
            }
            click = true;
            timelimit = 60;
            mscheduledFuture = singleThreadScheduledPool.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // Tick 61 sees 0 and cancels, but this tick still finishes its body.
                    if ((timelimit--) <= 0) {//轮询超时
                        onDestory();
                    }

                    if (click) {
                        click = false;
                        checkWxLogin(code);
                    }

                    // Sent once, on the tick that leaves the counter at 0; the fragment's static
                    // handler must be set by then.
                    if (timelimit == 0) {
                        Message msg = Message.obtain();
                        msg.what = ActivityTVLoginFragment.WXLOGIN_FAIL;
                        msg.obj = "二维码超时，点击确认键刷新二维码";
                        ActivityTVLoginFragment.handler.sendMessage(msg);
                    }
                }
            }, 5, 5, TimeUnit.SECONDS);
        }
    }

    /**
     * 根据状态码判断登录
     * @param code
     */
    private void checkWxLogin(String code) {
        try {
            JSONObject jsonb = new JSONObject();
            // The body carries the current time in milliseconds and the scan code.
            jsonb.put("time", System.currentTimeMillis());
            jsonb.put("code", code);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpUtils
                    .postString()
                    .url(COMMON_URL.API_LOGIN_QR_POLL)
                    .mediaType(JSON)
                    .content(jsonb.toString())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.d(TAG, e.getMessage());
                        }

                        @Override
                        public void onResponse(String jsonData, int id) {
                            try {
                                Message msg = Message.obtain();
                                JSONObject data = new JSONObject(jsonData);
                                int ret = data.getInt("ret");
                                // 1005 means not yet done: the fragment is told to keep waiting
                                // and the schedule stays active.
                                if (ret == 1005) {
                                    msg.what = ActivityTVLoginFragment.WXLOGIN_CONTINUE;
                                    ActivityTVLoginFragment.handler.sendMessage(msg);
                                } else if (ret == 1) {//登录成功
                                    Log.i(TAG, "扫码成功");
                                    JSONObject content = data.getJSONObject("content");
                                    // loginType "1" marks the content as a QR login for the
                                    // receiver.
                                    content.put("loginType", "1");//二维码登录
                                    msg.obj = content.toString();
                                    msg.what = ActivityTVLoginFragment.WXLOGIN_UPDATE_SUCCESS;
                                    ActivityTVLoginFragment.handler.sendMessage(msg);
                                    onDestory();//销毁轮询
                                } else {
                                    Log.i(TAG, "扫码失败");
                                    msg.obj = data.getString("message");
                                    msg.what = ActivityTVLoginFragment.WXLOGIN_FAIL;
                                    ActivityTVLoginFragment.handler.sendMessage(msg);
                                    onDestory();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d(TAG, e.getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
            // A request that cannot be built or sent ends the run.
            onDestory();
        }
    }

    /**
     * 销毁轮询
     */
    public void onDestory() {
        Log.i(TAG, "结束绑定查询轮询");
        cancelSchedule();
    }

    private void cancelSchedule() {
        // Only cancels the current future; a later pollingLogin schedules a new one.
        if (mscheduledFuture != null) {
            mscheduledFuture.cancel(false);
        } else {
            Log.i(TAG, "结束绑定查询轮询 - mscheduledFuture!=null");
        }
    }

    private static class SingleHolder {
        private static PollingLoginWechat INSTANCE = new PollingLoginWechat();
    }

}
