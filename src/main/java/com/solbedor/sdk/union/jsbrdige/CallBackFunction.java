package com.solbedor.sdk.union.jsbrdige;

/**
 * Receives the answer to a call across the bridge.
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
