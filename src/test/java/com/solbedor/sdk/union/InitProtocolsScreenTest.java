/*
 * Drives the init protocol consent page under Robolectric. Init runs against a server that has
 * protocol URLs set, which opens the page; the tests then click its buttons. They check the codes
 * recorded in order, the stored agree flag, whether the page or the game finishes, and whether the
 * process is killed.
 */
package com.solbedor.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.solbedor.sdk.union.ui.ActivityContainer;
import com.solbedor.sdk.union.ui.ScreenTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

/** The protocol consent page init opens (type 98) while the server's protocols are not agreed to. */
public class InitProtocolsScreenTest extends ScreenTestCase {

    /** Inits with protocol URLs; the protocols callback records into the same list as the init callback. */
    private ActivityContainer openConsentPage() {
        // Gives the server three protocol URLs, so init has protocols to present and opens the
        // page.
        server.setProtocols(server.baseUrl() + "/h5/user", "u2", "u3");
        UnionSDK.getInstance().setInitProtocolsCallback(recorder());
        UnionSDK.init(game, recorder());
        // Init opens the page asynchronously, so the test waits until the game has started an
        // activity before open takes it.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return open(game);
    }

    @Test
    public void agreeAnswersInitThenProtocolsAndIsStored() {
        ActivityContainer page = openConsentPage();
        assertTrue(results.isEmpty());

        click(page, "yd_button_agree");

        // Agreeing records exactly two answers in order: first code 64, then code 1 with an empty
        // JSON object.
        assertEquals(2, results.size());
        assertEquals(64, results.get(0)[0]);
        assertEquals(1, results.get(1)[0]);
        assertEquals(0, ((JSONObject) results.get(1)[1]).length());
        assertTrue(game.getSharedPreferences("TalsaroConfig", 0).getBoolean("yd_init_protocol_agree", false));
        assertTrue(page.isFinishing());
    }

    @Test
    public void refusingAsksAgainThenAnswers0EndsTheGameAndKillsTheProcess() {
        ActivityContainer page = openConsentPage();
        // The page must stay open on Back, so the player can only leave through agree or refuse.
        page.onBackPressed();
        assertFalse("Back is ignored", page.isFinishing());

        click(page, "yd_button_refuse");
        assertTrue(shown(page, "yd_init_protocols_confirm"));
        // Cancelling the confirm dialog closes it and answers nothing, so the player can still
        // agree or refuse again.
        click(page, "yd_button_confirm_fail");
        assertFalse(shown(page, "yd_init_protocols_confirm"));
        assertTrue(results.isEmpty());

        aSecondLater();
        click(page, "yd_button_refuse");
        // A known pid lets wasKilled show that confirming the refusal kills this process.
        ShadowProcess.setPid(4242);
        click(page, "yd_button_confirm_ok");

        assertEquals(1, results.size());
        assertEquals(0, lastCode());
        assertEquals(0, lastData().length());
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(4242));
        // Refusing never stores the agree flag.
        assertFalse(game.getSharedPreferences("TalsaroConfig", 0).getBoolean("yd_init_protocol_agree", false));
    }
}
