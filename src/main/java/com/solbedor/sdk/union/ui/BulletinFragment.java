package com.solbedor.sdk.union.ui;

import android.app.Activity;

import com.solbedor.sdk.union.UnionSDK;
import com.talsaro.sdkpubliclib.api.COMMON_URL;

/**
 * 公告: the game's announcement, the SDK server's page COMMON_URL.URL_BULLETIN. The screen is the
 * web container's plain page (a WebViewBase); this class opens it.
 */
public class BulletinFragment extends BaseFragment {

    /**
     * Opens the announcement from the init activity, since every caller's activity is finishing;
     * the given activity is used only before init.
     */
    public static void showBulletin(Activity activity) {
        Activity from = UnionSDK.getInstance().getInitContext() != null ? UnionSDK.getInstance().getInitContext() : activity;
        WebActivityContainer.invokeAction(from, 0, COMMON_URL.URL_BULLETIN);
    }
}
