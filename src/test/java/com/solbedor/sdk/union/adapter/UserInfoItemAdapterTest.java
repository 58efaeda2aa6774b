/*
 * Stores four accounts through UserManager.storeUserInfo, reads the user table back through
 * PersonService, and checks that the adapter shows three rows. The first row must be the last
 * stored account, with that list entry's time_2 column as its time text.
 */
package com.solbedor.sdk.union.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solbedor.sdk.union.SdkTestCase;
import com.solbedor.sdk.union.account.UserInfo;
import com.solbedor.sdk.union.account.UserManager;
import com.solbedor.sdk.union.database.PersonService;
import com.solbedor.sdk.union.ui.res.UIManager;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/**
 * Login history: the accounts each login stores (UserManager.storeUserInfo), newest first, three
 * at most. The phone login screen's use of it is in ui/LoginScreenTest.
 */
public class UserInfoItemAdapterTest extends SdkTestCase {

    @Test
    public void historyShowsTheThreeNewestAccounts() {
        // Four stores with distinct ids and names, one more than the adapter shows.
        for (int i = 1; i <= 4; i++) {
            UserInfo user = new UserInfo();
            user.setUid("90" + i);
            user.setUserName("history" + i);
            user.setToken("tok-" + i);
            UserManager.getInstance().storeUserInfo(game, user, null);
        }
        List<Map<String, Object>> list = new PersonService(game).checkUserInfo("user", null, null);
        UserInfoItemAdapter adapter = new UserInfoItemAdapter(game, list);
        assertEquals(3, adapter.getCount());

        // A new ListView serves as parent, and a null convertView makes the adapter build a fresh
        // row.
        View row = adapter.getView(0, null, new ListView(game));
        assertEquals("history4", text(row, "yd_login_unfold_user_name"));
        // The time text must equal time_2 of list entry 0, tying row 0 to the first entry of the
        // list.
        assertEquals(list.get(0).get("time_2"), text(row, "yd_login_unfold_time"));
    }

    /**
     * Looks the view id up by name through UIManager and returns that row view's text.
     */
    private String text(View row, String id) {
        return ((TextView) row.findViewById(UIManager.getID(game, id))).getText().toString();
    }
}
