/*
 * Declares account operations: login and sign-up, logout, account switch, quick sign-up, SMS code
 * request and check, password reset and phone binding. All of them except logout and switchAccount
 * report through an ICallback.
 */
package com.solbedor.sdk.union.iapi;

import com.talsaro.sdkpubliclib.isdk.ICallback;

public interface IUserAction {

    void login(String username, String password, ICallback callback);

    void signUp(String userName, String password, ICallback callback);

    void logout();

    void switchAccount();

    void quitSignUp(ICallback callback);

    void getQuickSignUpInfo(ICallback callback);

    void requestSMSCode(String tel, String type, ICallback callback);

    void validateSMSCode(String tel, String smsCode, ICallback callback);

    void resetPassword(String tel, String smsCode, String newPassword, ICallback callback);

    void bindTel(String userName, String telNumber, String smsCode, ICallback callback);
}
