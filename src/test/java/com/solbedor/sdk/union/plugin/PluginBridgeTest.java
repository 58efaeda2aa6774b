/*
 * Checks that each plugin bridge passes its calls on to its module class with the expected method
 * name and arguments. Each module class records these as lastMethod and lastArgs. The tests also
 * check that login reaches the CPS aggregation through CPSTools and that TTUpdateData builds one
 * report per event from the app's package and appkey. Finally they check that a plugin method that
 * throws through PluginReflectApi.invoke runs once and answers null.
 */
package com.solbedor.sdk.union.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dl.initsdk.dlsdk.DalanSdk;
import com.solbedor.sdk.cps.CPSTools;
import com.solbedor.sdk.union.AccountTestCase;
import com.talsaro.gdtsdk.GDTSDKImpl;
import com.talsaro.jiyoucps.JYCPSSDK;
import com.talsaro.kuaishousdk.KuaiShouSDKImpl;
import com.talsaro.linglingcps.NKDataCPSSDK;
import com.talsaro.sdkpubliclib.cps.CPSType;
import com.talsaro.sdkpubliclib.cps.LoginParameter;
import com.talsaro.sdkpubliclib.plug.PluginReflectApi;
import com.talsaro.xinshucps.XSCPSSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The CPS aggregation and the ad/CPS plugin bridges reach their modules; TTUpdateData reports. */
public class PluginBridgeTest extends AccountTestCase {

    @Test
    public void bridgesReachTheirModules() throws Exception {
        // Logging in makes CPSTools record loginEvent with the user id, LoginState.Success and a
        // LoginParameter carrying channel 100004.
        JSONObject login = newAccount();
        initSdk();
        logIn(login);
        assertEquals("loginEvent", CPSTools.lastMethod);
        assertEquals(login.getString("user_id"), CPSTools.lastArgs[0]);
        assertEquals(CPSType.LoginState.Success, CPSTools.lastArgs[2]);
        assertEquals("100004", ((LoginParameter) CPSTools.lastArgs[3]).getJh_channel());

        HashMap<String, String> role = new HashMap<>();
        role.put("server_id", "s1");
        role.put("server_name", "一区");
        role.put("role_id", "r1");
        role.put("role_name", "剑客");
        role.put("level", "9");

        // serverPage and levelUp both call uploadUserData, with 0 and 1 as the third argument, and
        // pass on the same role map object.
        DaLanSDKPlugin.getInstance().serverPage("u1", role);
        assertEquals("uploadUserData", DalanSdk.lastMethod);
        assertEquals(0, DalanSdk.lastArgs[2]);
        DaLanSDKPlugin.getInstance().levelUp("u1", role);
        assertEquals(1, DalanSdk.lastArgs[2]);
        assertSame(role, DalanSdk.lastArgs[1]);
        // pay passes its JSON string to payComplete.
        DaLanSDKPlugin.getInstance().pay("{\"fee\":600}");
        assertEquals("payComplete", DalanSdk.lastMethod);

        assertTrue(GDTSDKPlugin.getInstance().isGDT());
        // setParams keeps the argument order, so the second argument arrives as imei-1.
        GDTSDKPlugin.getInstance().setParams("u1", "imei-1", "100004");
        assertEquals("setParams", GDTSDKImpl.lastMethod);
        assertEquals("imei-1", GDTSDKImpl.lastArgs[1]);

        JiYouCpsPlugin.getInstance().levelUp("u1", role);
        assertEquals("levelUp", JYCPSSDK.lastMethod);
        assertEquals("u1", JYCPSSDK.lastArgs[0]);

        JSONObject info = new JSONObject().put("user_id", "u1");
        // login sends EVENT_LOGIN with the same info object; onEvent with only a name sends a
        // single argument.
        KuaiShouSDKPlugin.getInstance().login(info);
        assertEquals("onEvent", KuaiShouSDKImpl.lastMethod);
        assertEquals("EVENT_LOGIN", KuaiShouSDKImpl.lastArgs[0]);
        assertSame(info, KuaiShouSDKImpl.lastArgs[1]);
        KuaiShouSDKPlugin.getInstance().onEvent("EVENT_PAY");
        assertEquals(1, KuaiShouSDKImpl.lastArgs.length);

        // createRole builds a JSON string for uploadData. It takes gameId game-1 and channelId
        // 100004 from the app setup, uuid from the user, and the server and level from the role,
        // then adds a deviceId and a time. uploadData fills type and uuid from its own arguments.
        LingLingCpsPlugin.getInstance().createRole(game, "u1", role);
        JSONObject sent = new JSONObject((String) NKDataCPSSDK.lastArgs[0]);
        assertEquals("uploadData", NKDataCPSSDK.lastMethod);
        assertEquals("game-1", sent.getString("gameId"));
        assertEquals("100004", sent.getString("channelId"));
        assertEquals("create_role", sent.getString("type"));
        assertEquals("u1", sent.getString("uuid"));
        assertEquals("s1", sent.getString("serverID"));
        assertEquals("9", sent.getString("roleLevel"));
        assertTrue(sent.has("deviceId") && sent.has("time"));
        LingLingCpsPlugin.getInstance().uploadData(game, info, "login");
        sent = new JSONObject((String) NKDataCPSSDK.lastArgs[0]);
        assertEquals("login", sent.getString("type"));
        assertEquals("u1", sent.getString("uuid"));

        // register passes the role map on unchanged as the second argument.
        XinShuCpsPlugin.getInstance().register(game, role);
        assertEquals("register", XSCPSSDK.lastMethod);
        assertSame(role, XSCPSSDK.lastArgs[1]);
    }

    @Test
    public void ttUpdateDataBuildsEachEventOnTheAppContent() throws Exception {
        initSdk();
        HashMap<String, String> user = new HashMap<>();
        user.put("user_id", "u1");
        TTUpdateData.getInstance().login(user);
        TTUpdateData.getInstance().createRole("r1");
        TTUpdateData.getInstance().purchase(null);

        // TTUpdateData sends nothing, so the reports are read from the log. The last three logged
        // are login, createRole and purchase, in call order.
        List<String> reports = reports();
        JSONObject login = new JSONObject(reports.get(reports.size() - 3));
        assertEquals(game.getPackageName(), login.getString("packageName"));
        assertEquals("game-1", login.getString("yd_appkey"));
        // Each report wraps the event in a data string: the content is login for login and the
        // role id for createRole. purchase with null writes data as the string null.
        assertEquals("login", new JSONObject(login.getString("data")).getString("content"));
        assertEquals("r1", new JSONObject(new JSONObject(reports.get(reports.size() - 2)).getString("data"))
                .getString("content"));
        assertEquals("null", new JSONObject(reports.get(reports.size() - 1)).getString("data"));
    }

    /** A plugin on PluginReflectApi whose method fails while it runs. */
    public static class FailingPlugin extends PluginReflectApi {
        /**
         * Counts the runs so the test can show invoke ran the method exactly once.
         */
        int runs;

        public void report() {
            runs++;
            throw new IllegalStateException("report failed");
        }

        /**
         * Gives the test access to invoke, which is inherited from PluginReflectApi.
         */
        Object call(String methodName) {
            return invoke(methodName);
        }
    }

    @Test
    public void aPluginMethodThatFailsRunsOnceAndAnswersNull() {
        FailingPlugin plugin = new FailingPlugin();
        // The exception from report does not reach the caller; invoke answers null, and the method
        // ran once without a retry.
        assertNull(plugin.call("report"));
        assertEquals(1, plugin.runs);
    }

    /** The reports TTUpdateData built (it sends nothing; each one is logged). */
    private static List<String> reports() {
        List<String> reports = new ArrayList<>();
        // Each report is logged under tag TalsaRo - with this prefix, and the text after the
        // prefix is its JSON content.
        String prefix = "TTUpdateData >>>> updateLog()  content :";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalsaRo - ")) {
            if (item.msg.startsWith(prefix)) {
                reports.add(item.msg.substring(prefix.length()));
            }
        }
        return reports;
    }
}
