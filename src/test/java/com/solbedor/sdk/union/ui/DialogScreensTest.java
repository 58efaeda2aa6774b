/*
 * Drives three dialog windows the game opens through the container: operate images (type 86), the
 * guide (87) and the custom dialog (89). Keys are sent straight to onKeyDown, and taps go through
 * the shared click helper. Each test checks what the recorder received, whether the window
 * finished, and the static flags that allow the next window of the same type to open.
 */
package com.solbedor.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.util.SaveImgUtil;
import com.talsaro.sdkpubliclib.api.COMMON_URL;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Operate images (86), guide dialog (87), custom dialog (89). */
public class DialogScreensTest extends ScreenTestCase {

    /**
     * Builds only an ACTION_DOWN event and calls onKeyDown directly, so the container's key
     * handling runs without a key-up event.
     */
    private static void key(ActivityContainer screen, int keyCode) {
        screen.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void operateImagesAdvanceByKeyAndTheLastAnswers0() {
        initSdk();
        ActivityContainer.invokeAction(game, 86, null, recorder());
        ActivityContainer screen = open(game);
        ImageView image = (ImageView) view(screen, "yd_operation_image");
        Drawable first = image.getDrawable();
        assertTrue(first != null);

        // While the operate screen is showing, a second type 86 starts no activity.
        ActivityContainer.invokeAction(game, 86, null, recorder());
        assertNull("a second 86 is dropped while showing", shadowOf(game).getNextStartedActivity());

        // Left on the first image does not move back, and Enter moves to another image without
        // answering. Here one step reaches the last image.
        key(screen, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(first, image.getDrawable());
        key(screen, KeyEvent.KEYCODE_ENTER);
        assertNotSame(first, image.getDrawable());
        assertTrue(results.isEmpty());
        assertFalse(screen.isFinishing());

        // Center on the last image answers 0 with null data and closes. It also resets
        // isOperateShow so a later 86 can open again.
        key(screen, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, results.size());
        assertEquals(0, lastCode());
        assertNull(lastData());
        assertTrue(screen.isFinishing());
        assertFalse(ActivityContainer.isOperateShow);
    }

    @Test
    public void guideShowsTheServerImageAndQrUntilDismissedForToday() throws Exception {
        // The guide shows only after the server's background image has been stored. The wait holds
        // until getGuideBgImageW2HRate returns above zero.
        server.setDialogImg(server.baseUrl() + "/img/guide-bg.png");
        initSdk();
        String userId = login().getJSONObject("user").getString("userId");
        waitFor(() -> new SaveImgUtil().getGuideBgImageW2HRate(game) > 0);

        ActivityContainer.invokeAction(game, 87, null, null);
        ActivityContainer screen = open(game);
        waitFor(() -> view(screen, "yd_guide_image").getTag() != null);
        assertFalse(screen.isFinishing());
        assertEquals("Bearer " + UnionSDK.getInstance().getLoginToken(),
                server.lastHeaders(COMMON_URL.API_GUIDE_QR).get("Authorization").get(0));
        // The QR request is sent with the login token, and the image shown is the per-user URL the
        // server returned.
        assertEquals(server.baseUrl() + "/img/guide-" + userId + ".png", view(screen, "yd_guide_image").getTag());
        assertFalse(shown(screen, "yd_fragment_guide_shade"));
        key(screen, KeyEvent.KEYCODE_ENTER);
        assertTrue(shown(screen, "yd_fragment_guide_shade"));

        // Tapping this stores today's date as yyyy-MM-dd under yd_guide_date in TalsaroConfig. The
        // settle lets the finished window close, so a second 87 on the same day opens a window
        // that finishes at once.
        click(screen, "yd_guide_showday");
        assertTrue(screen.isFinishing());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()),
                game.getSharedPreferences("TalsaroConfig", 0).getString("yd_guide_date", ""));
        settle();

        ActivityContainer.invokeAction(game, 87, null, null);
        assertTrue("not again today", open(game).isFinishing());
    }

    @Test
    public void guideWithoutTheServerImageClosesAtOnce() {
        initSdk();
        // With no dialog image set on the server, the guide finishes immediately and leaves
        // isGuideShow false.
        ActivityContainer.invokeAction(game, 87, null, null);
        assertTrue(open(game).isFinishing());
        assertFalse(ActivityContainer.isGuideShow);
    }

    /**
     * Packs the title and the two button labels under the keys the custom dialog reads. Null
     * values are kept as null.
     */
    private static Bundle texts(String title, String ok, String cancel) {
        Bundle bundle = new Bundle();
        bundle.putString("DIALOG_TITLE", title);
        bundle.putString("DIALOG_CONTINUE", ok);
        bundle.putString("DIALOG_CANCEL", cancel);
        return bundle;
    }

    @Test
    public void customDialogShowsTheGameTextsAndContinueAnswers35() {
        // No initSdk call: the custom dialog opens and answers without it.
        ActivityContainer.invokeAction(game, 89, texts("活动结束", "去看看", "以后再说"), recorder());
        ActivityContainer screen = open(game);
        assertEquals("活动结束", text(screen, "yd_custome_dialog_title"));
        assertEquals("去看看", text(screen, "yd_custome_dialog_continue"));
        assertEquals("以后再说", text(screen, "yd_custome_dialog_cancel"));

        click(screen, "yd_custome_dialog_continue");
        assertEquals(35, lastCode());
        // Continue answers 35 with an empty JSON object as data, not null.
        assertEquals(0, lastData().length());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void customDialogCancelAndBackAnswerNothingAndItOpensAgain() {
        // An empty continue label falls back to the dialog's default label, and a null cancel
        // label is accepted.
        ActivityContainer.invokeAction(game, 89, texts("标题", "", null), recorder());
        ActivityContainer screen = open(game);
        assertEquals("确定", text(screen, "yd_custome_dialog_continue"));
        click(screen, "yd_custome_dialog_cancel");
        assertTrue(screen.isFinishing());
        // The settle between openings lets the finished window close. The next 89 is then shown
        // rather than dropped, as the third title proves.
        settle();

        ActivityContainer.invokeAction(game, 89, texts("标题", "", null), recorder());
        screen = open(game);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        settle();

        ActivityContainer.invokeAction(game, 89, texts("再次", "", null), recorder());
        assertEquals("再次", text(open(game), "yd_custome_dialog_title"));
        assertTrue(results.isEmpty());
    }
}
