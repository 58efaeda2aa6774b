/*
 * Asks the player whether to leave the game. BaseFragment's callback is captured on attach.
 * Continue only finishes the activity, while exit first reports QUIT_CODE with an empty JSON
 * object, then finishes. Clicks go through NoDoubleClickListener, so repeated taps within a second
 * are dropped.
 */
package com.solbedor.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solbedor.sdk.union.ui.res.UIManager;
import com.talsaro.sdkpubliclib.isdk.ICallback;

import org.json.JSONObject;

/**
 * 退出游戏确认 (container type 35): continue closes the screen; exit answers the quit callback
 * with QUIT_CODE and closes it, and the game then quits.
 */
public class QuitFragment extends BaseFragment {

    /** The code the game receives when the player chooses to exit. */
    private static final int QUIT_CODE = 35;

    private ICallback quitCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Held in a field so both click handlers use the callback present when the screen
        // attached.
        quitCallback = callback;
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(UIManager.getLayout(activity, "iyd_fragment_quit"), container, false);
        Button btnContinue = (Button) view.findViewById(UIManager.getID(activity, "yd_quit_btn_continue"));
        Button btnExit = (Button) view.findViewById(UIManager.getID(activity, "yd_quit_btn_exit"));

        // Continue calls no callback, so the game receives no answer for this choice.
        btnContinue.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                activity.finish();
            }
        });

        btnExit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (quitCallback != null) {
                    // Reported before finishing; without a callback, exit just closes the screen
                    // like continue.
                    quitCallback.onFinished(QUIT_CODE, new JSONObject());
                }
                activity.finish();
            }
        });

        // Default focus on continue, so an accidental confirm keeps the game running.
        btnContinue.requestFocus();
        return view;
    }
}
