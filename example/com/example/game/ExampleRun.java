package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbedor.sdk.union.ui.ActivityContainer;
import com.solbedor.sdk.union.ui.res.UIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Runs the example game under Robolectric against the stand-in server and plays the player's
 * part with the input of -Dgame.input: "register NAME PASSWORD", "login NAME PASSWORD" or
 * "phone NUMBER" (the SMS code is taken from the stand-in). The game prints what it receives.
 * The run starts its own stand-in unless -Dyd.base.url names one already running (so that an
 * account registered in one run can log in in the next).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    private Activity game;

    @Test
    public void play() throws Exception {
        String[] input = System.getProperty("game.input", "register player1 secret123").trim().split("\\s+");
        StandInServer server = System.getProperty("yd.base.url") == null ? StandInServer.start(0) : null;
        if (server != null) {
            System.setProperty("yd.base.url", server.baseUrl());
        }
        try {
            game = Robolectric.buildActivity(ExampleGame.class).setup().get();
            // The splash shows splash_img_0 for two seconds, then onSplashStop starts init.
            ImageView splash = (ImageView) ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            System.out.println("[game] splash shows " + game.getResources().getResourceEntryName(shadowOf(splash.getDrawable()).getCreatedFromResId()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Activity login = open();
            if (input[0].equals("phone")) {
                click(login, "yd_login_phone");
                type(login, "yd_login_phone_edit", input[1]);
                click(login, "yd_login_phone_codeview");
                waitFor(() -> server.lastSmsCode(input[1]) != null);
                type(login, "yd_login_code_edit", server.lastSmsCode(input[1]));
                ((CheckBox) view(login, "yd_login_p_checkbox")).setChecked(true);
                click(login, "yd_login_phone_submit");
            } else {
                click(login, "yd_login_account_index");
                if (input[0].equals("register")) {
                    click(login, "yd_login_a_goreg");
                }
                type(login, "yd_login_account", input[1]);
                type(login, "yd_login_password", input[2]);
                ((CheckBox) view(login, "yd_login_a_checkbox")).setChecked(true);
                click(login, input[0].equals("register") ? "yd_login_account_regist" : "yd_login_account_submit");
            }
            // The screens the SDK opens next, until it opens no more: the phone binding, the
            // new account's prompt and the cashier.
            for (Activity next = open(); next != null; next = open()) {
                if (view(next, "yd_bind_phone_skip") != null) {
                    System.out.println("[player] skips binding a phone");
                    click(next, "yd_bind_phone_skip");
                } else if (view(next, "yd_signup_prompt_btn_ok") != null) {
                    System.out.println("[player] sees " + text(next, "yd_signup_prompt_name") + " " + text(next, "yd_signup_prompt_password"));
                    click(next, "yd_signup_prompt_btn_ok");
                } else if (view(next, "yd_pay_btn_confirm") != null) {
                    System.out.println("[player] pays with WeChat");
                    click(next, "yd_pay_btn_confirm");
                }
            }
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /** The SDK screen the game started next, or null when none comes within a few seconds. */
    private Activity open() {
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null, 5000);
        Intent intent = shadowOf(game).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        System.out.println("[sdk] opens screen type " + intent.getIntExtra("TYPE", 0));
        return Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
    }

    private static View view(Activity activity, String id) {
        return activity.findViewById(UIManager.getID(activity, id));
    }

    private static void click(Activity activity, String id) {
        view(activity, id).performClick();
        waitFor(() -> false, 200);
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    private static void waitFor(Callable<Boolean> done) {
        waitFor(done, 15000);
    }

    /** Runs the main looper until done or the time is up. */
    private static void waitFor(Callable<Boolean> done, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (!done.call() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
