package com.talsaro.sdkpubliclib.cps;

import com.talsaro.sdkpubliclib.db.OrderInfo;

/**
 * Cps-sdk 充值信息, copied from a stored order.
 */
public class PayParameter {
    //订单号
    private String order_number;
    //金额
    private String total_fee;
    //用户id
    private String uid;
    //下单时间, epoch seconds
    private long create_time;

    /**
     * Copies order_number, total_fee, uid and create_time; a null order gives empty fields.
     */
    public static PayParameter from(OrderInfo orderInfo) {
        PayParameter parameter = new PayParameter();
        if (orderInfo != null) {
            parameter.order_number = orderInfo.getOrder_number();
            parameter.total_fee = orderInfo.getTotal_fee();
            parameter.uid = orderInfo.getUid();
            parameter.create_time = orderInfo.getCreate_time();
        }
        return parameter;
    }

    public String getOrder_number() {
        return order_number;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public String getUid() {
        return uid;
    }

    public long getCreate_time() {
        return create_time;
    }
}
