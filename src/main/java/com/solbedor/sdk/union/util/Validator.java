package com.solbedor.sdk.union.util;

/**
 * 输入校验. Every check is false for null or "".
 */
public class Validator {

    private static final String PHONE_NUM = "^\\d{11}$";
    private static final String SMS_CODE = "^\\d{4,6}$";
    /** 6–20 printable ASCII characters, no spaces. */
    private static final String PASSWORD = "^[\\x21-\\x7E]{6,20}$";
    private static final String USER_NAME = "^\\w{4,20}$";

    public static boolean validatePhoneNum(String phoneNum) {
        return phoneNum != null && phoneNum.matches(PHONE_NUM);
    }

    public static boolean validateSMSCode(String smsCode) {
        return smsCode != null && smsCode.matches(SMS_CODE);
    }

    public static boolean validatePassword(String password) {
        return password != null && password.matches(PASSWORD);
    }

    /**
     * 4–20 letters, digits or underscores; every legal password passes as well, since the
     * password screen checks the old password with this.
     */
    public static boolean validateUserName(String userName) {
        return userName != null && (userName.matches(USER_NAME) || validatePassword(userName));
    }
}
