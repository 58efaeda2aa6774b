package com.talsaro.sdkpubliclib.isdk;

import org.json.JSONObject;

/**
 * Result of an SDK call: a code and its data (the data may be null).
 */
public interface ICallback {

    void onFinished(int retCode, JSONObject data);
}
