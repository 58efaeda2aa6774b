package com.solbedor.sdk.union.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solbedor.sdk.union.SdkTestCase;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's container screens as the system runs them: opened from the intent the SDK sent,
 * destroyed once they finish (ActivityContainer answers some callbacks only in onDestroy), and
 * destroyed at the end of each test so no screen of one test stays "visible" to the next.
 */
public abstract class ScreenTestCase extends SdkTestCase {

    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void resetScreenFlags() {
        ActivityContainer.isOperateShow = false;
        ActivityContainer.isGuideShow = false;
        ActivityContainer.isRealnameAuthShow = false;
        ActivityContainer.iscustomDialogShow = false;
        ActivityContainer.isbandPhoneDialogShow = false;
    }

    @After
    public void destroyScreens() {
        for (ActivityController<? extends Activity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the ActivityContainer the activity started last. */
    protected ActivityContainer open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        return open(intent);
    }

    protected ActivityContainer open(Intent intent) {
        ActivityController<ActivityContainer> controller = Robolectric.buildActivity(ActivityContainer.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Destroys the screens that finished, as the system does after finish(). */
    protected void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a second passes on the main clock (a listener ignores clicks within a second). */
    protected static void aSecondLater() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    protected static View view(Activity screen, String idName) {
        View view = screen.findViewById(screen.getResources().getIdentifier(idName, "id", screen.getPackageName()));
        assertTrue("no view " + idName, view != null);
        return view;
    }

    protected static void click(Activity screen, String idName) {
        view(screen, idName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity screen, String idName) {
        return ((TextView) view(screen, idName)).getText().toString();
    }

    protected static boolean shown(Activity screen, String idName) {
        return view(screen, idName).isShown();
    }

    /**
     * Logs a new guest in as the SDK does: the game's login call (type 33) leaves the login
     * callback, and loginHandler completes a real API_LOGIN reply of the stand-in. Returns the
     * reply's content. The login callback's answer is dropped, and so are the screens started
     * (the login screen itself is not needed; a new guest also gets the sign-up prompt).
     */
    protected JSONObject login() throws Exception {
        ActivityContainer.invokeAction(game, 33, null, recorder());
        JSONObject content = guestOnServer("tD-" + System.nanoTime());
        ActivityTVLoginFragment.loginHandler(content.toString(), "0", game);
        waitFor(() -> !results.isEmpty());
        results.clear();
        while (shadowOf(game).getNextStartedActivity() != null) {
            // dropped
        }
        return content;
    }
}
