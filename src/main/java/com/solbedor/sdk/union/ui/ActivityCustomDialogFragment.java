/*
 * A two-button dialog fragment whose title and button labels can be overridden through extras.
 * Either button clears ActivityContainer.iscustomDialogShow and finishes the host activity, but
 * only "continue" first reports result 35 with an empty JSONObject to callback.
 */
package com.solbedor.sdk.union.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;

public class ActivityCustomDialogFragment extends BaseFragment {


    private TextView textTitle;
    private Button btnContinuGame;
    private Button btnBackGame;



    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getResources().getIdentifier("iyd_fragment_custom_dialog", "layout", activity.getPackageName()), container, false);

        textTitle = (TextView) view.findViewById(getResources().getIdentifier("yd_custome_dialog_title", "id", activity.getPackageName()));
        btnContinuGame = (Button) view.findViewById(getResources().getIdentifier("yd_custome_dialog_continue", "id", activity.getPackageName()));
        btnBackGame = (Button) view.findViewById(getResources().getIdentifier("yd_custome_dialog_cancel", "id", activity.getPackageName()));

        // A missing or empty extra leaves that view with the text the layout already defines.
        Bundle bundle = getExtra();
        String text_title = bundle.getString("DIALOG_TITLE");
        String text_continue = bundle.getString("DIALOG_CONTINUE");
        String text_cancel = bundle.getString("DIALOG_CANCEL");

        //通过传入的参数变更内容
        if (text_title != null && !"".equals(text_title)){
            textTitle.setText(text_title);
        }
        if (text_continue != null && !"".equals(text_continue)){
            btnContinuGame.setText(text_continue);
        }
        if (text_cancel != null && !"".equals(text_cancel)){
            btnBackGame.setText(text_cancel);
        }

        btnContinuGame.setOnClickListener(noDoubleClickListener);
        btnBackGame .setOnClickListener(noDoubleClickListener);

        // Focus starts on continue so that a confirming key press picks continue by default.
        btnContinuGame.requestFocus();


        return view;
    }

    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            int id = v.getId();
            // Cleared before the id check, so any click on this listener resets the flag.
            ActivityContainer.iscustomDialogShow = false;
            if(id == btnBackGame.getId()){
                activity.finish();
            }else if(id == btnContinuGame.getId()){
                //这里定义了返回码就是35
                callback.onFinished(35,new JSONObject());
                activity.finish();
            }
        }
    };


}
