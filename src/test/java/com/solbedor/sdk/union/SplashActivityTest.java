/*
 * Checks the two splash base classes a game can extend. Each splash must make its window full
 * screen, call onSplashStop once when it has no image to show, and call it once more when an
 * activity result comes back. A splash destroyed while its image would show must still leave the
 * next splash one stop. The game subclasses count onSplashStop calls in a field that the
 * assertions read. The image variants swap in Resources that resolve splash_img_0 to a framework
 * drawable.
 */
package com.solbedor.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A game's splash activity extending XiziSdkSplashActivity or XiziBaseSplashActivity. The SDK
 * ships no splash_img_* drawables; the games here that show one find a framework drawable under
 * the name splash_img_0.
 */
public class SplashActivityTest extends SdkTestCase {

    /** A game's splash on XiziSdkSplashActivity. */
    public static class SdkSplash extends XiziSdkSplashActivity {
        /**
         * Counts onSplashStop calls; the tests read it right after setup and again after a
         * returned result.
         */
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
        // setup runs create, start and resume; with no splash_img_0 to find, the test expects
        // exactly one stop by then.
        SdkSplash sdk = Robolectric.buildActivity(SdkSplash.class).setup().get();
        assertFullScreen(sdk);
        assertEquals(1, sdk.stops);
        // A returned activity result must trigger one more stop, taking the count from 1 to 2.
        returnResult(sdk);
        assertEquals(2, sdk.stops);

        // The same sequence on the other base class, with its own counter starting at zero.
        BaseSplash base = Robolectric.buildActivity(BaseSplash.class).setup().get();
        assertFullScreen(base);
        assertEquals(1, base.stops);
        returnResult(base);
        assertEquals(2, base.stops);
    }

    /** The game ships one image, splash_img_0. */
    public static class ImageSdkSplash extends SdkSplash {
        /**
         * Overriding getResources lets the splash find splash_img_0 without a drawable of that
         * name being shipped.
         */
        @Override
        public Resources getResources() {
            return withSplashImage(super.getResources());
        }
    }

    /** The game ships one image, splash_img_0. */
    public static class ImageBaseSplash extends BaseSplash {
        @Override
        public Resources getResources() {
            return withSplashImage(super.getResources());
        }
    }

    @Test
    public void aSplashClosedDuringItsImageLeavesTheNextOneItsImageAndStop() {
        // create then destroy without resume closes the first splash while its image would be up;
        // a second splash built with setup must still reach exactly one stop.
        Robolectric.buildActivity(ImageSdkSplash.class).create().destroy();
        assertEquals(1, Robolectric.buildActivity(ImageSdkSplash.class).setup().get().stops);

        Robolectric.buildActivity(ImageBaseSplash.class).create().destroy();
        assertEquals(1, Robolectric.buildActivity(ImageBaseSplash.class).setup().get().stops);
    }

    /**
     * Wraps the activity's Resources so that getIdentifier answers splash_img_0 with
     * android.R.drawable.star_on and passes every other name through to the real lookup.
     */
    private static Resources withSplashImage(Resources res) {
        return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                return name.equals("splash_img_0") ? android.R.drawable.star_on : super.getIdentifier(name, defType, defPackage);
            }
        };
    }

    private static void assertFullScreen(Activity splash) {
        // FLAG_FULLSCREEN is one bit of the window flags, so it is masked out and compared with
        // zero.
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    /** The splash started an activity for a result, which now comes back. */
    private static void returnResult(Activity splash) {
        // Robolectric records this intent as the next started activity, and receiveResult delivers
        // RESULT_OK for that recorded intent back to the splash.
        splash.startActivityForResult(new Intent(Intent.ACTION_VIEW), 7);
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivity(), Activity.RESULT_OK, null);
    }
}
