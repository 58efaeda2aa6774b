/*
 * Checks a signed-in player's real-name and play-time status against server endpoints. Depending
 * on the reply, it shows an anti-addiction screen, shows a ten-minute warning toast, or stops
 * checking. polling drives a one-minute loop on a Handler that calls accessServer, and
 * accessServer's reply decides whether the shared handler and runnable are removed. authQuery is a
 * separate one-shot lookup that reports binding and adult status to a callback and stores them in
 * the "TalsaroConfig" preferences and in is_guest. Callers share the instance returned by
 * getInstance, so the loop state is common to all of them.
 */
package com.solbedor.sdk.union.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.common.Log;
import com.solbedor.sdk.union.ui.ActivityContainer;
import com.solbedor.sdk.union.ui.WebActivityContainer;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.talsaro.sdkpubliclib.isdk.ICallback;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiAddiction {
    /**
     * Created on the first polling call with the no-argument constructor, so its posts run on the
     * Looper of that calling thread. It stays null until then, which is why showDialog checks it
     * before use.
     */
    public Handler handler;
    public Runnable runnable;
    /**
     * Delay between polls: 1 * 60 * 1000 = 60000 ms, one minute.
     */
    private long delayMillis = 1 * 60 * 1000L;
    /**
     * authQuery sets this to "1" when the server says authentication is needed and to "0"
     * otherwise. It stays "" until a query with ret 1 succeeds.
     */
    private String is_guest = "";

    public String getIs_guest() {
        return is_guest;
    }

    public void setIs_guest(String is_guest) {
        this.is_guest = is_guest;
    }

    /**
     * Returns the single instance built lazily by SingleHolder, so the handler and runnable are
     * shared by every caller of getInstance.
     */
    public static AntiAddiction getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * The handler is created only on the first call. Each call replaces the runnable, so polling
     * uses the activity of the latest call and a running loop is not doubled. The token argument
     * is not read; accessServer takes the token from UnionSDK.
     */
    public void polling(final String token, final Activity activity) {
        Log.i("防沉迷轮询=====START");
        if (handler == null) {
            handler = new Handler();
        }
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        runnable = new Runnable() {
            @Override
            public void run() {
                accessServer(token, activity);
                // Reschedules itself right after starting the request, so the loop continues
                // unless a later reply removes this runnable. The first run happens at once
                // because of the zero delay used when posting.
                handler.postDelayed(this, delayMillis);
            }
        };
        handler.postDelayed(runnable, 0);
    }

    /**
     * Fetches the current limits using the login token from UnionSDK, and its reply either stops
     * the loop, opens a limit screen or shows a warning. An empty login token skips the request
     * without stopping the loop, so run() keeps checking every minute until a token exists.
     */
    public void accessServer(String token, final Activity activity) {
        Log.d("TALSARO", "防沉迷轮询accessServer");
        String loginToken = UnionSDK.getInstance().getLoginToken();
        if (loginToken.equals("")) {
            Log.d("TALSARO", "防沉迷询Token null");
            return;
        }
        OkHttpUtils.get()
                .url(COMMON_URL.API_ANTI_ADDICTION)
                .addHeader("Authorization", "Bearer " + loginToken)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        Log.d("TALSARO", "防沉迷轮询接口异常，关闭轮询");
                        // A network failure ends the loop, and only a new polling call restarts
                        // it. run() already posted the next run after starting this request, so
                        // removing runnable cancels that pending run.
                        handler.removeMessages(0);
                        handler.removeCallbacks(runnable);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Log.d("TALSARO", "防沉迷轮询:" + response);
                            // A ret other than 1 leaves the loop running unchanged. So does a
                            // missing needAuth, because getBoolean throws and the catch below
                            // swallows the exception.
                            JSONObject obj = new JSONObject(response);
                            if (obj.getInt("ret") == 1) {
                                JSONObject content = obj.getJSONObject("content");
                                //needAuth为true时需要实名，availableTime==-1 已实名成年，剩余时间为无限制，availableTime==0 已实名未成年，游戏时间已到
                                boolean needAuth = content.getBoolean("needAuth");
                                // optInt returns 0 when availableTime is missing or not a number.
                                // A reply without it and with needAuth false is therefore handled
                                // as time used up.
                                int availableTime = content.optInt("availableTime");
                                // The order of checks matters: an adult result (-1) wins even when
                                // needAuth is true, then needAuth is checked, then zero time. Each
                                // of these three branches stops the loop.
                                if (availableTime == -1) {
                                    Log.d("TALSARO", "已成年，不需要防沉迷");
                                    handler.removeMessages(0);
                                    handler.removeCallbacks(runnable);
                                } else if (needAuth) {
                                    Log.d("TALSARO", "轮询监测去实名");
                                    showAnti(activity, 0, 0);
                                    handler.removeMessages(0);
                                    handler.removeCallbacks(runnable);
                                } else if (availableTime == 0) {
                                    Log.d("TALSARO", "未成年 游戏时间已到");
                                    showAnti(activity, 2, 0);
                                    handler.removeMessages(0);
                                    handler.removeCallbacks(runnable);
                                } else if (availableTime > 590 && availableTime < 650) {
                                    Log.d("TALSARO", "还有10分钟可以玩");
                                    Toast.makeText(UnionSDK.getInstance().getInitContext(), "您当前受防沉迷限制，还有10分钟可游戏时间", Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * One-shot report of the given adult flag and play time, with no polling. Only is_adult equal
     * to 3 sends adult true; for example, 1 or 2 sends false. The reply's surplus decides the
     * action: -1 does nothing, 0 opens the time-up screen with type 2, and 591 to 649 shows the
     * same warning toast as accessServer.
     */
    public void accessServerThirdPary(int is_adult, int play_time) {
        JSONObject jsonb = new JSONObject();
        try {
            jsonb.put("adult", is_adult == 3);
            jsonb.put("play_time", play_time);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PostStringBuilder build = OkHttpUtils
                .postString()
                .url(COMMON_URL.API_ANTI_SURPLUSTIME)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(jsonb.toString());
        build.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("ret") == 1) {
                        JSONObject content = obj.getJSONObject("content");
                        int surplus = content.optInt("surplus");
                        Log.i("防沉迷:" + surplus);
                        if (surplus != -1) {
                            if (surplus == 0) {
                                Log.d("TALSARO", "未成年 游戏时间已到");
                                // Unlike accessServer, this path neither starts nor stops any
                                // loop, and it passes the init context rather than an activity.
                                showAnti(UnionSDK.getInstance().getInitContext(), 2, 0);
                            } else if (surplus > 590 && surplus < 650) {
                                Log.d("TALSARO", "还有10分钟可以玩");
                                Toast.makeText(UnionSDK.getInstance().getInitContext(), "您当前受防沉迷限制，还有10分钟可游戏时间", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * page 1 opens a web page at ANTIAD_PAYMENT with quit_type set to type and a millisecond
     * timestamp t. Any other page opens action 88 of ActivityContainer with status "table" for
     * type 0 and "dialog" for any other type. Callers in this file pass page 0, so type 0 (auth
     * needed) gets "table" and type 2 (time up) gets "dialog". Both result callbacks do nothing.
     */
    public void showAnti(Activity activity, int type, int page) {
        Log.i("防沉迷" + type + " ");
        if (page == 1) {
            WebActivityContainer.showTrigAntiIndulgence(activity, COMMON_URL.ANTIAD_PAYMENT + "?quit_type=" + type + "&t=" + System.currentTimeMillis(), new ICallback() {
                @Override
                public void onFinished(int retCode, JSONObject data) {

                }
            });
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("status", type == 0 ? "table" : "dialog");
            ActivityContainer.invokeAction(activity, 88, bundle, new ICallback() {
                @Override
                public void onFinished(int retCode, JSONObject data) {

                }
            });
        }
    }

    /**
     * Shows a dialog that the back key cannot cancel. For type 2 the button only closes it; any
     * other type stops the poll, finishes the activity and kills this app's own process.
     */
    private void showDialog(final Activity activity, String message, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (type == 2) {
                                    dialog.dismiss();
                                } else {
                                    // handler is null if polling was never called, and this check
                                    // keeps the button from throwing in that case.
                                    if (handler != null)
                                        handler.removeCallbacks(runnable);
                                    dialog.dismiss();
                                    activity.finish();
                                    int pid = android.os.Process.myPid();
                                    if (pid != 0) {
                                        android.os.Process.killProcess(pid);
                                    }
                                }
                            }
                        });
        builder.create().show();
    }

    /**
     * Asks the server for the real-name status of token and reports to callback with retCode 0 and
     * a data object of string fields. An empty token sends no request and never calls callback.
     * The request body is an empty JSON object; the token travels only in the Authorization
     * header.
     */
    public void authQuery(final String token, final ICallback callback, final Activity activity) {
        String url = COMMON_URL.API_ANTI_QUERY;
        if (token.equals("")) {
        } else {
            try {
                PostStringBuilder build = OkHttpUtils
                        .postString()
                        .url(url)
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .content(new JSONObject().toString());

                build.addHeader("Authorization", "Bearer " + token);
                build.build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request reports the stricter defaults: not bound and not adult.
                        JSONObject data = new JSONObject();
                        try {
                            data.put("is_bind_ID_card", "0");
                            data.put("is_adult", "0");
                        } catch (JSONException e1) {
                        }
                        callback.onFinished(0, data);
                    }

                    @Override
                    public void onResponse(String jsonData, int id) {
                        JSONObject data = new JSONObject();
                        Log.i("实名查询：" + jsonData);
                        try {
                            JSONObject jd = new JSONObject(jsonData);
                            if (jd.getInt("ret") == 1) {
                                JSONObject content = jd.getJSONObject("content");
                                // When fields are absent, the defaults are needAuth false and
                                // adult true. So ret 1 with an empty content yields
                                // is_bind_ID_card "1" and is_adult "1", the opposite of the error
                                // defaults.
                                boolean needAuth = false;
                                if (content.has("needAuth")) {
                                    needAuth = content.optBoolean("needAuth");
                                    Log.i("needAuth:" + needAuth);
                                }
                                boolean is_adult = true;
                                if (content.has("adult")) {
                                    is_adult = content.optBoolean("adult");
                                }
                                JSONObject realNameInfo = null;
                                String realname = "";
                                String idcard = "";
                                if (content.has("realNameInfo")) {
                                    realNameInfo = content.optJSONObject("realNameInfo");
                                    if (realNameInfo != null) {
                                        realname = realNameInfo.optString("realName");
                                        idcard = realNameInfo.optString("idCard");
                                    }
                                }
                                // is_bind_ID_card is the inverse of needAuth, so needAuth true
                                // gives "0".
                                data.put("is_bind_ID_card", needAuth ? "0" : "1");
                                data.put("is_adult", is_adult ? "1" : "0");
                                data.put("auth_realname", realname);
                                data.put("auth_idcard", idcard);
                                if (content.has("authUserId")) {
                                    data.put("auth_pi", content.optString("authUserId"));
                                }

                                // This uses the activity as the context, so a null activity throws
                                // into the catch below. That catch still calls back with the
                                // fields already put into data.
                                SharedPreferences sp = activity.getSharedPreferences("TalsaroConfig", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean("yd_open_pollanti", true).apply();
                                // Stores the raw needAuth flag, which matches the "1"/"0" string
                                // given to setIs_guest just after.
                                editor.putBoolean("is_guest", needAuth).apply();
                                if (realNameInfo != null)
                                    editor.putString("realNameInfo", realNameInfo.toString()).apply();
                                setIs_guest(needAuth ? "1" : "0");
                            }
                            // A ret other than 1 reaches this call with an empty data object.
                            callback.onFinished(0, data);
                        } catch (Exception e) {
                            callback.onFinished(0, data);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holder class: INSTANCE is built when getInstance first touches this class, under the JVM's
     * class-initialization lock.
     */
    private static class SingleHolder {
        private static AntiAddiction INSTANCE = new AntiAddiction();
    }


}
