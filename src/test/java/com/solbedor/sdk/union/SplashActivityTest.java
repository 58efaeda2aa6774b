package com.solbedor.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J32: a game's splash activity extending XiziSdkSplashActivity or XiziBaseSplashActivity. The SDK
 * ships no splash_img_* drawables, so only the path without images can run here; the list that a
 * restart could double is filled only with images.
 */
public class SplashActivityTest extends SdkTestCase {

    /** A game's splash on XiziSdkSplashActivity. */
    public static class SdkSplash extends XiziSdkSplashActivity {
        int stops;

        @Override
        public int getBackgroundColor() {
            return Color.BLACK;
        }

        @Override
        public void onSplashStop() {
            stops++;
        }
    }

    /** A game's splash on XiziBaseSplashActivity. */
    public static class BaseSplash extends XiziBaseSplashActivity {
        int stops;

        @Override
        public int getBackgroundColor() {
            return Color.BLACK;
        }

        @Override
        public void onSplashStop() {
            stops++;
        }
    }

    @Test
    public void withoutSplashImagesBothSplashesStopAtOnceAndOnceMoreAfterAResult() {
        SdkSplash sdk = Robolectric.buildActivity(SdkSplash.class).setup().get();
        assertFullScreen(sdk);
        assertEquals(1, sdk.stops);
        returnResult(sdk);
        assertEquals(2, sdk.stops);

        BaseSplash base = Robolectric.buildActivity(BaseSplash.class).setup().get();
        assertFullScreen(base);
        assertEquals(1, base.stops);
        returnResult(base);
        assertEquals(2, base.stops);
    }

    private static void assertFullScreen(Activity splash) {
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    /** The splash started an activity for a result, which now comes back. */
    private static void returnResult(Activity splash) {
        splash.startActivityForResult(new Intent(Intent.ACTION_VIEW), 7);
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivity(), Activity.RESULT_OK, null);
    }
}
