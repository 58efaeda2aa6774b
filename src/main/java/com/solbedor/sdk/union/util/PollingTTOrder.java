/*
 * Checks locally stored orders against the server: every 60 s it loads from LitePal the user's
 * orders created in the last 30 minutes and asks the check-order endpoint about each. An order the
 * server reports as paid is sent once as a pay event to the CPS plugin, and its local rows are
 * deleted. deleteAll runs the same check on all of a user's orders and then removes those created
 * before today's start. Each polling call adds another fixed-rate task to the single scheduler
 * thread, and this class cancels none of them. reportedOrders is shared by all responses and
 * survives until the process ends.
 */
package com.solbedor.sdk.union.util;

import android.support.annotation.NonNull;
import android.util.Log;

import com.solbedor.sdk.union.plugin.CpsSDKPlugin;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.talsaro.sdkpubliclib.cps.CPSSDKInterface;
import com.talsaro.sdkpubliclib.cps.PayParameter;
import com.talsaro.sdkpubliclib.db.OrderInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

import org.json.JSONObject;
import org.litepal.LitePal;

public class PollingTTOrder {

    private ScheduledExecutorService singleThreadScheduledPool;
    /** Orders reported paid in this process; overlapping checks of one order report it once. */
    private final Set<String> reportedOrders = new HashSet<String>();

    private static class SingleHolder {
        private static PollingTTOrder INSTANCE = new PollingTTOrder();
    }

    public static PollingTTOrder getInstance() {
        return PollingTTOrder.SingleHolder.INSTANCE;
    }

    private PollingTTOrder() {
        singleThreadScheduledPool = Executors.newSingleThreadScheduledExecutor();
    }


    /**
     * 轮询主函数
     * @param userID
     * @param token
     */
    public void polling(final String userID, final String token) {
        if (singleThreadScheduledPool != null && !singleThreadScheduledPool.isShutdown()) {
            // The returned future is not kept; the task repeats until the scheduler stops. Two
            // polling calls give two checks per order per minute, and reportedOrders keeps the
            // report to one.
            singleThreadScheduledPool.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    selectOrders(userID, token);
                }
            }, 60, 60, TimeUnit.SECONDS);
        }
    }

    /**
     * 查询是否有未支付的本地订单
     * @param userID
     * @param token
     */
    private void selectOrders(String userID, String token) {
        // Unix seconds minus 1800: at 1,000,000 s this gives "998200", so only orders from the
        // last 30 minutes are checked here.
        String create_time = String.valueOf(System.currentTimeMillis() / 1000 - 1800); //30分钟前时间
        try {
            List<OrderInfo> ordersList = LitePal
                    .where("create_time > ? and uid = ?", create_time, userID)
                    .order("create_time")
                    .find(OrderInfo.class);
            Log.d("TalsaRo-PollingTTOrder", "查询到本地有"+ ordersList.size()+"条订单未支付");
            if (ordersList.size() > 0) {
                for (OrderInfo info : ordersList) {
                    // One async request per order; responses can arrive in any order.
                    queryOrder(userID, token, info);
                }
            }
        } catch (Exception e) {
            // Database errors are only printed; the next tick tries again.
            e.printStackTrace();
        }
    }

    /**
     * 查询订单状态
     * @param user_id
     * @param token
     * @param info
     */
    private void queryOrder(final String user_id, String token, final OrderInfo info) {
        final String order_number = info.getOrder_number();

        OkHttpUtils
                .get()
                .url(COMMON_URL.API_CHECK_ORDER)
                .addParams("orderId", order_number)
                .addHeader("Authorization", "Bearer " + token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TalsaRo - 轮询订单-接口返回错误", e.getMessage());
                    }

                    @Override
                    public void onResponse(String jsonData, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            Log.d("TalsaRo - 轮询订单-接口返回", jsonObject.toString());
                            // optInt gives 0 when ret is missing, and that is treated like any
                            // non-success: nothing happens.
                            int ret = jsonObject.optInt("ret");
                            if (ret == 1) {
                                JSONObject content = jsonObject.getJSONObject("content");
                                if (content != null) {
                                    boolean successPay = content.optBoolean("successPay");
                                    // add returns false for an order already reported, so a second
                                    // paid response skips both the report and the delete.
                                    if (successPay && reportedOrders.add(order_number)) {
                                        //订单已支付，删除对应数据
                                        CpsSDKPlugin.getCpsSdkNoEmpty(new CpsSDKPlugin.NoEmptyUseListener() {
                                            @Override
                                            public void noEmpty(@NonNull CPSSDKInterface cps) {
                                                // total_fee is stored as a string and parsed to a
                                                // double for the event.
                                                double money = Double.parseDouble(info.getTotal_fee());
                                                cps.payTrainEvent(info.getOrder_number(), money, PayParameter.from(info));
                                            }
                                        });

                                        // Matches this order number for this user only; the delete
                                        // runs only if a row is still there.
                                        List<OrderInfo> ordersList = LitePal
                                                .where("order_number = ? and uid = ?", order_number, user_id)
                                                .order("create_time")
                                                .find(OrderInfo.class);
                                        if (ordersList.size() > 0) {
                                            // Deletes only this order for this user.
                                            LitePal.deleteAll(OrderInfo.class, "order_number = ? and uid = ?", order_number, user_id);
                                        }

                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("TalsaRo - 轮询订单-接口返回异常", e.getMessage());
                        }
                    }
                });
    }

    /**
     * 查询当前用户本地订单的支付状态,并删除当天之前的本地订单
     * @param user_id
     * @param access_token
     */
    public void deleteAll(String user_id, String access_token) {
        // All orders of the user, whatever their age, are checked.
        List<OrderInfo> ordersList = LitePal.where("uid = ?", user_id).order("create_time").find(OrderInfo.class);
        Log.d("TalsaRo-PollingTTOrder", "查询该用户所有订单数为"+ ordersList.size()+"条订单未支付");
        if (ordersList.size() > 0) {
            //先查询是否已经支付
            for (OrderInfo info : ordersList) {
                queryOrder(user_id, access_token, info);
            }
        }

        //再删除已经创建的当天前订单
        String todayStartTime = Time.getTodayStartTime();
        // Runs right after the queries are sent, without waiting for their responses. An old order
        // found paid is still reported from the fields already loaded, but its row may already be
        // gone.
        List<OrderInfo> deleteOrdersList = LitePal
                .where("create_time < ? and uid = ?", todayStartTime, user_id)
                .order("create_time")
                .find(OrderInfo.class);
        if (deleteOrdersList.size() > 0) {
            LitePal.deleteAll(OrderInfo.class, "create_time < ? and uid = ?", todayStartTime, user_id);
        }
    }
}
