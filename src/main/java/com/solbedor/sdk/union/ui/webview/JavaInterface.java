package com.solbedor.sdk.union.ui.webview;

/**
 * The current order for the web cashier: the game's pay params (set by PayManager) and what the
 * order request answered (set by IPay). The bridge hands the params to the cashier page.
 */
public class JavaInterface {
    private static String payParams;
    private static String transactionId;
    private static String payType;
    private static float totalFee;

    /**
     * @param json the game's pay params as a JSON object with sorted keys and string values
     */
    public static void setPayParams(String json) {
        payParams = json;
    }

    public static String getPayParams() {
        return payParams;
    }

    public static void setTransactionId(String id) {
        transactionId = id;
    }

    public static void setPayType(String type) {
        payType = type;
    }

    /**
     * @param fee in yuan
     */
    public static void setTotalFee(float fee) {
        totalFee = fee;
    }
}
