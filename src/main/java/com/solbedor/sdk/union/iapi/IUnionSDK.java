package com.solbedor.sdk.union.iapi;

/**
 * Marks the SDK's facade; its functions are declared in ISDKManager.
 */
public interface IUnionSDK {
}
