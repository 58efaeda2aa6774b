/*
 * Holds the enums that callers pass to the CPS reporting interface for register type, payment
 * channel and login outcome.
 */
package com.talsaro.sdkpubliclib.cps;

import android.support.annotation.NonNull;

/**
 *  
 * Cps-sdk
 */
public class CPSType {

    /**
     * 注册类型枚举
     */
    public enum RegisterType {
        /**
         * 手机号注册
         */
        mobile,
        /**
         * 微信注册
         */
        WeChat,
        /**
         * QQ注册
         */
        QQ,
        /**
         * 其他注册渠道
         */
        Other
    }


    /**
     * 支付渠道类型的枚举
     */
    public enum PayType {
        Other,
        YybPay,  //应用宝
        HuaweiPay,    //华为支付
        XiaomiPay,    //小米支付
        Wechat,
        Alipay,
        Bank;

        /**
         * Matches the name exactly and case-sensitively, so "wechat" fails while "Wechat" matches.
         * An unknown name prints the stack trace and falls back to Other. A null name makes
         * valueOf throw NullPointerException, which this catch does not handle.
         */
        public static PayType get(@NonNull String pay_type) {
            PayType payType = Other;
            try {
                payType = PayType.valueOf(pay_type);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return payType;
        }
    }

    /**
     * 登陆状态类型枚举
     */
    public enum LoginState {
        Success,  //成功
        Failure,   //失败
        Cancel;

    }
}
