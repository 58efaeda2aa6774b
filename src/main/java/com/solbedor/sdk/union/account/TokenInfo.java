package com.solbedor.sdk.union.account;

/**
 * One row of the usertoken table (DBOpenHelper): token, token0, token1, type, time.
 */
public class TokenInfo {
    public String token;
    public String token0;
    public String token1;
    public String type;
    public long time;
}
