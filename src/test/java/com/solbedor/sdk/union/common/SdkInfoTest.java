package com.solbedor.sdk.union.common;

import static org.junit.Assert.assertEquals;

import com.solbedor.sdk.union.SdkTestCase;

import org.junit.Test;

import java.lang.reflect.Field;

/** SdkInfo.getYsdkStatus reads YD_SDK_STATUS from the manifest once, 1 when unusable. */
public class SdkInfoTest extends SdkTestCase {

    @Test
    public void ysdkStatusComesFromTheManifestAndIsKept() throws Exception {
        forgetStatus();
        setMeta("YD_SDK_STATUS", "3");
        assertEquals(3, SdkInfo.getInstance().getYsdkStatus(game));
        setMeta("YD_SDK_STATUS", "5");
        assertEquals(3, SdkInfo.getInstance().getYsdkStatus(game));

        forgetStatus();
        setMeta("YD_SDK_STATUS", "on");
        assertEquals(1, SdkInfo.getInstance().getYsdkStatus(game));
    }

    /** The singleton keeps the status for the JVM; this test reads the manifest afresh. */
    private static void forgetStatus() throws Exception {
        Field status = SdkInfo.class.getDeclaredField("status_id");
        status.setAccessible(true);
        status.setInt(SdkInfo.getInstance(), 0);
    }
}
