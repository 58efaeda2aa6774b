/*
 * Sends a heartbeat GET with the login token at a configured interval while the user is logged in.
 * pollingStart cancels any earlier schedule, reads the interval from the SDK parameters and
 * schedules sendHeart on a single-thread scheduler; onDestory cancels it. getInstance returns
 * ourInstance, which is created when the class loads, together with its scheduler thread.
 */
package com.solbedor.sdk.union.util;

import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.common.Log;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.talsaro.sdkpubliclib.api.Constants;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PollingHeartbeat {

    private String TAG = "心跳";

    private ScheduledExecutorService singleThreadScheduledPool;
    private ScheduledFuture<?> mscheduledFuture;
    /**
     * The default of 5 is replaced by the SDK parameter on each pollingStart.
     */
    private int heartbeatInterval = 5;//心跳间隔时间 s
    /**
     * Beats since the last start; reset to 0 on each start and raised once per beat.
     */
    private int beatCount;

    private static PollingHeartbeat ourInstance = new PollingHeartbeat();

    public static PollingHeartbeat getInstance() {
        return ourInstance;
    }

    private PollingHeartbeat() {
        singleThreadScheduledPool = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * 心跳访问逻辑
     * 开始时，如果mscheduledFuture!=null,说明已经开始,cancel掉
     * 然后拿取token判断是否登录,未登录不进行心跳
     */
    public void pollingStart() {
        if (singleThreadScheduledPool == null) {
            Log.d(TAG, "singleThreadScheduledPool == null");
        } else if (singleThreadScheduledPool.isShutdown()) {
            Log.d(TAG, "singleThreadScheduledPool.isShutdown()");
        } else {
            if (mscheduledFuture != null) {
                Log.d(TAG, "mscheduledFuture.cancel(false) ");
                // Cancelled before the checks below, so a disabled interval or a logged-out user
                // also stops an earlier heartbeat.
                mscheduledFuture.cancel(false);
            }
            beatCount = 0;
            heartbeatInterval = Constants.SDK_Params.HEARTBEAT_INTERVAL;
            // Zero or a negative interval disables the heartbeat.
            if (heartbeatInterval <= 0) {
                Log.d(TAG, "不开启心跳");
                return;
            }
            final String token = UnionSDK.getInstance().getLoginToken();
            // The token must not be null here; an empty token or isLogin false skips scheduling.
            if (token.equals("") || !UnionSDK.isLogin) {
                Log.d(TAG, "未登录,不心跳");
            } else {
                // First beat after 5 s, then one every interval seconds; with 30 that is at 5, 35
                // and 65 s.
                mscheduledFuture = singleThreadScheduledPool.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        beatCount++;//时间累加
                        sendHeart(token);
                    }
                }, 5, heartbeatInterval, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * 心跳访问
     *
     * @param token
     */
    private void sendHeart(String token) {
        try {
            // Synchronous call on the scheduler thread, response closed unread. Fixed-rate runs
            // never overlap, so a slow request delays later beats. The catch keeps the schedule
            // alive.
            OkHttpUtils
                    .get()
                    .url(COMMON_URL.API_HEARTBEAT)
                    .addHeader("Authorization", "Bearer " + token)
                    .build()
                    .execute()
                    .close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
        }
    }

    public void onDestory() {
        cancelSchedule();
    }

    private void cancelSchedule() {
        // cancel(false) lets a beat that is already running complete its request.
        if (mscheduledFuture != null)
            mscheduledFuture.cancel(false);
    }

    private static class SingleHolder {
        private static PollingHeartbeat INSTANCE = new PollingHeartbeat();
    }

}
