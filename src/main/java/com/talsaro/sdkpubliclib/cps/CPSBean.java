package com.talsaro.sdkpubliclib.cps;

/**
 * Cps-sdk 渠道配置信息, handed to CPSSDKInterface.applicationInitParams. The code reads none of
 * its contents.
 */
public class CPSBean {
}
