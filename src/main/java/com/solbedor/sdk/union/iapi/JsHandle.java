package com.solbedor.sdk.union.iapi;

/**
 * Receives the messages a page sends through the JS bridge.
 */
public interface JsHandle {

    void handle(String message);

    void handleAnti(String message);
}
