/*
 * Shows the cashier for the order PayManager holds: order number and fee from its basic params, a
 * WeChat or Alipay choice, and pay and cancel buttons. BaseFragment's callback is captured on
 * attach. Pay hands it to PayManager.invokePay with the chosen type and way, and cancel answers it
 * with 34 and a message. Both buttons then finish the activity. Both go through
 * NoDoubleClickListener, so a second tap within a second does nothing.
 */
package com.solbedor.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.pay.PayManager;
import com.solbedor.sdk.union.ui.res.UIManager;
import com.solbedor.sdk.union.util.FuncUtils;
import com.talsaro.sdkpubliclib.isdk.ICallback;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 收银台 (container type 37, PayManager's native route): shows the order PayManager holds, lets
 * the player pick WeChat (type 1, "wxpay") or Alipay (type 2, "alipay") and starts the pay;
 * cancel answers 34.
 */
public class AggregatePayFragment extends BaseFragment {

    private ICallback payCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept in a field so the click handlers use the callback present when the screen attached.
        payCallback = callback;
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(UIManager.getLayout(activity, "iyd_fragment_aggregate_pay"), container, false);
        TextView textOrder = (TextView) view.findViewById(UIManager.getID(activity, "yd_pay_order"));
        TextView textFee = (TextView) view.findViewById(UIManager.getID(activity, "yd_pay_fee"));
        final RadioGroup payWays = (RadioGroup) view.findViewById(UIManager.getID(activity, "yd_pay_ways"));
        // Only the Alipay button's id is compared; any other state of the group, including nothing
        // checked, pays by WeChat.
        final int aliId = UIManager.getID(activity, "yd_pay_way_ali");
        Button btnPay = (Button) view.findViewById(UIManager.getID(activity, "yd_pay_btn_confirm"));
        Button btnCancel = (Button) view.findViewById(UIManager.getID(activity, "yd_pay_btn_cancel"));

        // Read once when the view is built; at pay time a JSONObject is made from this same map.
        final HashMap<String, Object> params = PayManager.getInstance().getBasicParams();
        textOrder.setText("订单号：" + params.get("orderNo"));
        // fee is in fen (PayManager checked it is an integer): 600 → 6.00
        textFee.setText("金额：" + new BigDecimal("" + params.get("fee")).movePointLeft(2).toPlainString() + "元");

        btnPay.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                boolean ali = payWays.getCheckedRadioButtonId() == aliId;
                // From the game's activity: the pay page returns to it, and its onResume
                // (PayManager.onResume) asks for the result.
                Activity from = UnionSDK.getInstance().getInitContext() != null ? UnionSDK.getInstance().getInitContext() : activity;
                // Type and way travel together: Alipay is 2 with "alipay", otherwise 1 with
                // "wxpay", e.g. nothing checked gives 1 and "wxpay".
                PayManager.getInstance().invokePay(from, ali ? 2 : 1, ali ? "alipay" : "wxpay", new JSONObject(params), payCallback);
                // The cashier closes at once; the result reaches payCallback later through
                // PayManager, not through this screen.
                activity.finish();
            }
        });

        btnCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (payCallback != null) {
                    // Cancel reports before finishing; with no callback the screen simply closes
                    // and the game hears nothing.
                    payCallback.onFinished(34, FuncUtils.jsonData("取消支付"));
                }
                activity.finish();
            }
        });

        // Initial focus on pay, so a D-pad's center key confirms without moving focus first.
        btnPay.requestFocus();
        return view;
    }
}
