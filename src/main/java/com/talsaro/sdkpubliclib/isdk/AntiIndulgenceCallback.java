package com.talsaro.sdkpubliclib.isdk;

/**
 * A channel SDK's anti-addiction trigger: whether the player is an adult and the time played.
 */
public interface AntiIndulgenceCallback {

    void onTrigAntiIndulgence(int isAdult, int playTime);
}
