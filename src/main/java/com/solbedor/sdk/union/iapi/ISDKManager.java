/*
 * Declares setup with the game's activity and getters for app key, pay sign and channel.
 */
package com.solbedor.sdk.union.iapi;

import android.app.Activity;

import com.talsaro.sdkpubliclib.isdk.ICallback;

public interface ISDKManager {

    void init(Activity context, ICallback callback);

    String getAppKey();

    String getPaySign();

    String getChannelId();
}
