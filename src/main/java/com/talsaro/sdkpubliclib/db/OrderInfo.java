package com.talsaro.sdkpubliclib.db;

import org.litepal.crud.LitePalSupport;

/**
 * 本地订单, stored through LitePal in table OrderInfo; the field names are the columns that
 * PollingTTOrder queries.
 */
public class OrderInfo extends LitePalSupport {
    //订单号
    private String order_number;
    //金额
    private String total_fee;
    //用户id
    private String uid;
    //下单时间, epoch seconds
    private long create_time;

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
