package com.solbedor.sdk.union.jsbrdige;

/**
 * Native handler the page calls by name through the bridge.
 */
public interface BridgeHandler {

    /**
     * @param data     the page's data (JSON text when the page sent an object)
     * @param function answers the page's callback, if it gave one
     */
    void handler(String data, CallBackFunction function);
}
