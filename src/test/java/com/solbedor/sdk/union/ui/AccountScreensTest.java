/*
 * Tests the three confirm screens that ActivityContainer.invokeAction opens by type: 84 logout, 41
 * switch account and 35 quit game. Confirming logout or switch answers the game once with code 1
 * and empty data and clears the login state. Confirming quit answers 35. Each other choice shown,
 * including back, only finishes the screen and answers nothing. settle runs after a screen
 * finishes, before the state is checked.
 */
package com.solbedor.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solbedor.sdk.union.UnionSDK;

import org.junit.Test;

/** Logout (84), switch account (41), quit game (35). */
public class AccountScreensTest extends ScreenTestCase {

    /** Logs in and opens the screen of the type with the game's callback. */
    private ActivityContainer loggedInScreen(int type) throws Exception {
        // Logout and switch need a logged-in SDK, while the quit tests open their screen without
        // one.
        initSdk();
        login();
        ActivityContainer.invokeAction(game, type, null, recorder());
        return open(game);
    }

    /** The game got 1 with {} and the login is over. */
    private void assertAnswered1AndLoggedOut() {
        assertEquals(1, results.size());
        assertEquals(1, lastCode());
        assertEquals(0, lastData().length());
        // Ending the login clears isLogin, empties the login token and turns auto-login off.
        assertFalse(UnionSDK.isLogin);
        assertEquals("", UnionSDK.getInstance().getLoginToken());
        assertFalse(UnionSDK.getInstance().getAutoLogin());
    }

    @Test
    public void logoutAnswers1AndEndsTheLogin() throws Exception {
        ActivityContainer screen = loggedInScreen(84);
        click(screen, "yd_jh_logout_btn_switch");
        assertTrue(screen.isFinishing());
        settle();

        assertAnswered1AndLoggedOut();
    }

    @Test
    public void logoutContinueOrBackKeepTheLogin() throws Exception {
        ActivityContainer screen = loggedInScreen(84);
        click(screen, "yd_jh_logout_btn_continue");
        assertTrue(screen.isFinishing());
        settle();

        // The screen is opened a second time so one test covers both continue and back; results
        // stays empty across both.
        ActivityContainer.invokeAction(game, 84, null, recorder());
        screen = open(game);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        settle();

        assertTrue(results.isEmpty());
        assertTrue(UnionSDK.isLogin);
        // Auto-login stays on, unlike after a logout.
        assertTrue(UnionSDK.getInstance().getAutoLogin());
    }

    @Test
    public void switchAccountAnswers1AndEndsTheLogin() throws Exception {
        ActivityContainer screen = loggedInScreen(41);
        click(screen, "yd_start_switch_btn_confirm");
        assertTrue(screen.isFinishing());
        settle();

        assertAnswered1AndLoggedOut();
    }

    @Test
    public void switchAccountCancelKeepsTheLogin() throws Exception {
        ActivityContainer screen = loggedInScreen(41);
        click(screen, "yd_start_switch_btn_cancel");
        assertTrue(screen.isFinishing());
        settle();

        assertTrue(results.isEmpty());
        assertTrue(UnionSDK.isLogin);
    }

    @Test
    public void quitExitAnswers35() {
        ActivityContainer.invokeAction(game, 35, null, recorder());
        ActivityContainer screen = open(game);
        click(screen, "yd_quit_btn_exit");

        // The quit answer is checked without settle because it is already recorded when the click
        // returns.
        assertEquals(1, results.size());
        assertEquals(35, lastCode());
        assertEquals(0, lastData().length());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void quitContinueOrBackAnswerNothing() {
        ActivityContainer.invokeAction(game, 35, null, recorder());
        ActivityContainer screen = open(game);
        click(screen, "yd_quit_btn_continue");
        assertTrue(screen.isFinishing());
        settle();

        ActivityContainer.invokeAction(game, 35, null, recorder());
        screen = open(game);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        settle();
        assertTrue(results.isEmpty());
    }
}
