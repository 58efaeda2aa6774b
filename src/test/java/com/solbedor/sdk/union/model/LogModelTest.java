/*
 * Drives LogModel.logReport with numeric event codes and a role map, then checks what the mock
 * server received. Codes 141 and 873 each post one ACTIVITY_SEND event, and 353, 383 and 634 each
 * post one ROLE_UPDATE report that carries the role level. Each test first logs a new player in on
 * a device given an ANDROID_ID and a versionName, because the common event fields come from them.
 * The sends finish off the test thread, so each check waits on the server's counts before it reads
 * the latest request.
 */
package com.solbedor.sdk.union.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.google.gson.JsonObject;
import com.solbedor.sdk.union.AccountTestCase;
import com.talsaro.sdkpubliclib.api.COMMON_URL;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The game's event log LogModel.logReport, reaching ACTIVITY_SEND and ROLE_UPDATE. */
public class LogModelTest extends AccountTestCase {

    @Test
    public void eventsReachActivitySendAndRoleUpdate() throws Exception {
        String userId = logInOnDevice();
        HashMap<String, String> role = new HashMap<>();
        role.put("server_id", "s7");
        role.put("server_name", "七区");
        role.put("role_id", "r7");
        role.put("level", "3");
        // The counts are taken before reporting because the server also holds requests from
        // earlier tests; every wait compares against them.
        int events = server.activityEvents().size();
        int roles = server.roleReports().size();

        // Code 141 becomes ROLE_CREATE_PAGE, carrying the logged-in user id, the role's server
        // fields and the common fields: appkey and sdk_version from the test setup, os android and
        // the versionName set in logInOnDevice.
        LogModel.logReport(141, role, game);
        waitFor(() -> server.activityEvents().size() == events + 1);
        Map<String, String> created = last(server.activityEvents());
        assertEquals("ROLE_CREATE_PAGE", created.get("type"));
        assertEquals(userId, created.get("user_id"));
        assertEquals("s7", created.get("server_id"));
        assertEquals("七区", created.get("server_name"));
        assertEquals("game-1", created.get("appkey"));
        assertEquals("1.5.8", created.get("sdk_version"));
        assertEquals("android", created.get("os"));
        assertEquals("2.0.1", created.get("game_version"));

        LogModel.logReport(873, role, game);
        waitFor(() -> server.activityEvents().size() == events + 2);
        assertEquals("SERVER_PAGE", last(server.activityEvents()).get("type"));
        assertEquals(userId, last(server.activityEvents()).get("user_id"));

        // The three role codes go out with levels 3, 4 and 5, and the level is changed between the
        // calls. The reports are compared as a set, so the test does not rely on the order they
        // arrive in.
        LogModel.logReport(353, role, game);
        role.put("level", "4");
        LogModel.logReport(383, role, game);
        role.put("level", "5");
        LogModel.logReport(634, role, game);
        waitFor(() -> server.roleReports().size() == roles + 3);
        Set<String> levels = new HashSet<>();
        for (JsonObject sent : server.roleReports().subList(roles, roles + 3)) {
            assertEquals(userId, sent.get("userId").getAsString());
            levels.add(sent.get("roleLevel").getAsString());
        }
        assertEquals(new HashSet<>(Arrays.asList("3", "4", "5")), levels);
    }

    @Test
    public void incompleteEventsSendNothing() throws Exception {
        logInOnDevice();
        HashMap<String, String> role = new HashMap<>();
        role.put("server_id", "s8");
        // This role has no server_name and no role_id, and its level is not a number. Of the four
        // calls below, only 873 (SERVER_PAGE) reaches the server, and no ROLE_UPDATE is sent.
        role.put("level", "high");
        int events = server.requestCount(COMMON_URL.ACTIVITY_SEND);
        int roles = server.requestCount(COMMON_URL.ROLE_UPDATE);

        LogModel.logReport(141, role, game);
        LogModel.logReport(383, role, game);
        LogModel.logReport(999, role, game);
        LogModel.logReport(873, role, game);
        // The ROLE_UPDATE count is read only after the 873 event has arrived, so the earlier calls
        // have had the same time to send.
        waitFor(() -> server.requestCount(COMMON_URL.ACTIVITY_SEND) == events + 1);

        assertEquals("SERVER_PAGE", last(server.activityEvents()).get("type"));
        assertEquals(roles, server.requestCount(COMMON_URL.ROLE_UPDATE));
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /**
     * A new player logged in, on a device that has what a real one has and the common event fields
     * need (null values drop the event): an ANDROID_ID, which a device also answers through
     * Settings.System (Robolectric does not redirect it), and the game's versionName.
     */
    private String logInOnDevice() throws Exception {
        Settings.System.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // This versionName is what the events report as game_version.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).versionName = "2.0.1";
        // The account is created before initSdk and logged in after it; its user_id is what every
        // event must carry.
        JSONObject content = newAccount();
        initSdk();
        logIn(content);
        return content.getString("user_id");
    }
}
